/*
 * Standalone UI that runs the add-to-review wizard for a printed document. The wizard's page gets
 * the document name and page image files from the launch arguments "--document-name" and
 * "--page-image". In internal dev mode, missing arguments fall back to a fixed name and to files
 * named on the command line.
 */
package com.welvitro.collaborator.ui.standalone;

import com.google.common.collect.Lists;
import com.welvitro.collaborator.ui.standalone.wizards.PrintToReviewChangesPage;
import com.welvitro.collaborator.ui.standalone.wizards.StandaloneAddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.util.SmartBearUtils;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.Platform;

public class PrintToReviewWizard extends AddToReviewStandaloneUI {

    public static final String ID = "com.welvitro.collaborator.ui.standalone.PrintToReview";


    @Override
    protected AddToReviewWizard createAddToReviewWizard() {
        return new StandaloneAddToReviewWizard("Add Document", new PrintToReviewChangesPage(getDocumentName(), getPageImages()));
    }

    private String getDocumentName() {
        String documentName = (String) getArgs().get("--document-name");
        if (SmartBearUtils.INTERNAL_DEV_MODE && documentName == null) {
            documentName = "Eclipsey docco";
        }
        return documentName;
    }

    private List<File> getPageImages() {
        List<File> pageImages = (List<File>) getArgs().get("--page-image");
        if (SmartBearUtils.INTERNAL_DEV_MODE && pageImages == null) {
            pageImages = Lists.newArrayList();
            for (String fileName : Platform.getApplicationArgs()) {
                pageImages.add(new File(fileName));
            }
            // Drops the first application argument, so with arguments a, b and c the pages are b
            // and c.
            pageImages = pageImages.subList(1, pageImages.size());
        }
        // Each page image file is marked for deletion when the JVM exits.
        for (File file : pageImages) {
            file.deleteOnExit();
        }
        return pageImages;
    }
}
