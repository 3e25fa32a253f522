// Stand-in for the maker's client library: uploads the page images of a printed document to a
// review as one uncontrolled changelist.
package com.welvitro.ccollab.client.commands;

import com.google.gson.JsonArray;
import com.welvitro.CollabClientException;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;
import com.welvitro.ccollab.client.commands.argrefs.IFileListRef;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.ccollab.datamodel.Scm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class CommandPrintToReview extends AbstractReviewCommand {
    private String documentName;
    private IFileListRef[] pageImages = new IFileListRef[0];

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setPageImages(IFileListRef[] pageImages) {
        this.pageImages = pageImages;
    }

    @Override
    protected void validate() throws CollabClientException {
        super.validate();
        if (StringUtils.isBlank(documentName)) {
            throw new CollabClientException("No document name given");
        }
    }

    /** Each page goes up as "<document name>/<image file name>". */
    @Override
    protected void execute(IProgressMonitor monitor) throws CollabClientException {
        monitor.beginTask("Uploading " + documentName, 2);
        Review review = getReview();
        JsonArray files = new JsonArray();
        for (IFileListRef ref : pageImages) {
            for (File image : ref.getFiles()) {
                try {
                    files.add(Scm.file(documentName + "/" + image.getName(), null, null, Files.readAllBytes(image.toPath()), null));
                } catch (IOException e) {
                    throw new CollabClientException("Could not read page image " + image + ": " + e.getMessage(), e);
                }
            }
        }
        monitor.worked(1);
        review.addChangelist(review.getEngine().scmNone().uploadFiles(files, "Document " + documentName), getUser());
        monitor.done();
    }
}
