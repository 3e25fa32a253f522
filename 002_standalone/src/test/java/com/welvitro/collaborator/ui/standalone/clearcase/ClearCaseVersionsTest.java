package com.welvitro.collaborator.ui.standalone.clearcase;

import static com.welvitro.collaborator.ui.standalone.addtoreview.StandInAddToReviewTest.DIALOGS;
import static com.welvitro.collaborator.ui.standalone.addtoreview.StandInAddToReviewTest.all;
import static com.welvitro.collaborator.ui.standalone.addtoreview.StandInAddToReviewTest.autofill;
import static com.welvitro.collaborator.ui.standalone.addtoreview.StandInAddToReviewTest.checkAll;
import static com.welvitro.collaborator.ui.standalone.addtoreview.StandInAddToReviewTest.config;
import static com.welvitro.collaborator.ui.standalone.addtoreview.StandInAddToReviewTest.next;
import static com.welvitro.collaborator.ui.standalone.addtoreview.StandInAddToReviewTest.press;
import static com.welvitro.collaborator.ui.standalone.addtoreview.StandInAddToReviewTest.repo;
import static com.welvitro.collaborator.ui.standalone.addtoreview.StandInAddToReviewTest.review;
import static com.welvitro.collaborator.ui.standalone.addtoreview.StandInAddToReviewTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvitro.collaborator.ui.standalone.addtoreview.ClearCaseAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.addtoreview.StandInAddToReviewTest;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClearCaseVersionsTest {
    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so the repository
     * built in it never leaks between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        StandInAddToReviewTest.start();
    }

    @AfterClass
    public static void stop() {
        StandInAddToReviewTest.stop();
    }

    /**
     * Always passes null as the fourth argument, so every case here tests only the map lookup.
     */
    private static String resolve(Map<String, List<String>> versions, String file, String version) throws Exception {
        return ClearCaseVersionSpecPage.getAbsolutePathVersion(versions, file, version, null);
    }

    @Test
    public void aVersionResolvesToTheFirstOfTheFilesVersionsHoldingIt() throws Exception {
        // "\main\1" is a prefix of "\main\12", so the order of this list checks that the first
        // entry holding the version wins, not a later one.
        Map<String, List<String>> versions = Map.of("/v/f", List.of("/v/f@@\\main\\0", "/v/f@@\\main\\1", "/v/f@@\\main\\12"));
        // A file missing from the map gets the version back unchanged.
        assertEquals("\\main\\1", resolve(versions, "/v/g", "\\main\\1"));
        assertEquals("/v/f@@\\main\\1", resolve(versions, "/v/f", "\\main\\1"));
        assertEquals("/v/f@@\\main\\12", resolve(versions, "/v/f", "\\main\\12"));
        // A version none of the file's entries holds, here \main\7, is also returned as given.
        assertEquals("\\main\\7", resolve(versions, "/v/f", "\\main\\7"));
        assertEquals("/v/f@@\\main\\LATEST", resolve(versions, "/v/f", "\\main\\LATEST"));
        // With only one known version, LATEST is expected back bare, unlike the three-version case
        // above.
        assertEquals("\\main\\LATEST", resolve(Map.of("/v/f", List.of("/v/f@@\\main\\1")), "/v/f", "\\main\\LATEST"));
    }

    @Test
    public void branchChangesWithAMissingVersionReportedAndSameVersionsLeftOut() throws Exception {
        File repo = repo(temp.getRoot());
        int id = run(ClearCaseAddToReviewButtonFactory.INSTANCE, config("clearcase", repo), "Add Versions...", dialog -> {
            Composite files = next(dialog);
            press(files, "Show Changes On Branch");
            all(files, Text.class).get(0).setText("dev");
            press(files, "Show Branch Changes");
            checkAll(files);
            // The page after file selection is expected to be the version spec widget; the cast
            // fails otherwise.
            VersionSpecWidget versions = (VersionSpecWidget) next(dialog);
            autofill(versions, "\\main\\2", "\\main\\9");
            // Going back from the next page should record a dialog for the missing \main\9
            // version. remove(0) pops that message, so later checks do not see it.
            dialog.showPage(dialog.getCurrentPage().getPreviousPage());
            assertTrue(DIALOGS.toString(), DIALOGS.remove(0).contains("There is no " + repo + "/"));
            autofill(versions, "\\main\\2", "\\main\\1");
            next(dialog);
            for (VersionSpecContentProvider.VersionSpec spec : versions.getVersionSpecs()) {
                // This forces a.txt's before version to \main\2. The expected review then holds
                // only doc/b.txt, so the same-version button must drop a.txt.
                spec.before = spec.file.getName().equals("a.txt") ? "\\main\\2" : spec.before;
            }
            press(versions, "Do not upload the same version files");
        });
        assertEquals(List.of("clearcase: ClearCase versions [doc/b.txt]"), review(id));
    }
}
