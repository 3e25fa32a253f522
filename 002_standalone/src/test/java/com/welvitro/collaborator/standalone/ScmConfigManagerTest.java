package com.welvitro.collaborator.standalone;

import static org.junit.Assert.assertEquals;

import com.welvitro.beans.ScmOptions;
import com.welvitro.collaborator.support.TestPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScmConfigManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static ScmOptions options(String scm, File dir) {
        ScmOptions options = new ScmOptions();
        options.setScm(scm);
        options.setCurrentDirectory(dir);
        return options;
    }

    @Test
    public void addedEditedAndRemovedConfigurationsSurviveAReload() throws Exception {
        File repo = TestPlatform.gitRepo(temp.newFolder("repo"));
        ScmConfigManager manager = ScmConfigManager.load(new NullProgressMonitor());
        int before = manager.getScmConfigs().size();
        final List<List<ScmConfig>> told = new ArrayList<List<ScmConfig>>();
        manager.addListener(new ScmConfigManager.IScmConfigsListener() {
            public void scmConfigsChanged(List<ScmConfig> newScmConfigs) {
                told.add(newScmConfigs);
            }
        });

        // as the Add, Edit and Remove buttons of the configurations viewer do
        ScmConfig kept = new ScmConfig(options(null, temp.getRoot()));
        ScmConfig dropped = new ScmConfig(options("svn", temp.getRoot()));
        manager.add(kept);
        manager.add(dropped);
        kept.setOptions(options("git", repo));
        manager.add(kept);
        manager.remove(dropped);
        assertEquals(4, told.size());
        assertEquals(before + 1, told.get(3).size());

        List<ScmConfig> reloaded = ScmConfigManager.load(new NullProgressMonitor()).getScmConfigs();
        assertEquals(before + 1, reloaded.size());
        ScmConfig config = reloaded.get(before);
        assertEquals(repo, config.getOptions().getCurrentDirectory());
        assertEquals("git", config.getScmSystem(null, new NullProgressMonitor()).getToken());
        assertEquals(ScmConfigManager.getDialogSettingsFile(kept), ScmConfigManager.getDialogSettingsFile(config));
    }
}
