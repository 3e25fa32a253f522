// Stand-in for the maker's SCM library: the list of SCM systems, SCM detection and the edition check.
package com.welvitro.scm;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.IAskUser;
import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.scm.impl.accurev.AccuRevSystem;
import com.welvitro.scm.impl.clearcase.ClearCaseSystem;
import com.welvitro.scm.impl.cmvc.CmvcSystem;
import com.welvitro.scm.impl.concurrentvs.CvsSystem;
import com.welvitro.scm.impl.git.GitSystem;
import com.welvitro.scm.impl.mercurial.MercurialSystem;
import com.welvitro.scm.impl.none.NoneLocalCheckout;
import com.welvitro.scm.impl.none.NoneSystem;
import com.welvitro.scm.impl.perforce.PerforceSystem;
import com.welvitro.scm.impl.starteam.StarTeamSystem;
import com.welvitro.scm.impl.subversion.SubversionSystem;
import com.welvitro.scm.impl.surround.SurroundSystem;
import com.welvitro.scm.impl.tfs.TfsSystem;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ScmUtils {

    /** Every SCM system, in the order the UI lists them. */
    public static final List<IScmSystem> SCMS = Collections.unmodifiableList(Arrays.<IScmSystem>asList(
            SubversionSystem.INSTANCE, GitSystem.INSTANCE, MercurialSystem.INSTANCE, CvsSystem.INSTANCE,
            PerforceSystem.INSTANCE, ClearCaseSystem.INSTANCE, TfsSystem.INSTANCE, AccuRevSystem.INSTANCE,
            StarTeamSystem.INSTANCE, CmvcSystem.INSTANCE, SurroundSystem.INSTANCE, NoneSystem.INSTANCE));

    /**
     * Systems whose changelists can be added: those whose button factories add changelist buttons
     * (Subversion, Git, Perforce, TFS), ClearCase (its factory builds the activity buttons itself)
     * and Mercurial (its factory deliberately shows no changelist buttons; the command line can).
     */
    public static final List<IScmSystem> CHANGELIST_SCMS = Collections.unmodifiableList(Arrays.<IScmSystem>asList(
            SubversionSystem.INSTANCE, GitSystem.INSTANCE, MercurialSystem.INSTANCE, PerforceSystem.INSTANCE,
            ClearCaseSystem.INSTANCE, TfsSystem.INSTANCE));

    private ScmUtils() {
    }

    /** The system with the given token (case ignored), or null. */
    public static IScmSystem getScmSystemFromToken(String token) {
        for (IScmSystem scmSystem : SCMS) {
            if (scmSystem.getToken().equalsIgnoreCase(token)) {
                return scmSystem;
            }
        }
        return null;
    }

    /**
     * The client configuration for the given directory: of the SCM the options name, else of the
     * first of scms that controls the directory or one of its parents (nearest first), else of the
     * none system when it is among scms.
     */
    public static IScmClientConfiguration requireScm(File directory, IScmOptions options, IAskUser askUser,
            IProgressMonitor monitor, List<IScmSystem> scms) throws ScmConfigurationException {
        String token = options == null ? null : options.getScm();
        if (token != null && token.trim().length() > 0) {
            IScmSystem scmSystem = getScmSystemFromToken(token.trim());
            if (scmSystem == null || !scms.contains(scmSystem)) {
                throw new ScmConfigurationException("Unknown SCM system '" + token + "'");
            }
            return scmSystem.getClientConfiguration(directory, options, monitor);
        }
        if (directory == null || !directory.exists()) {
            throw new ScmConfigurationException(directory == null ? "No local path is configured, so the SCM system cannot be detected"
                    : "Local path " + directory + " does not exist");
        }
        for (File dir = directory.getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            for (IScmSystem scmSystem : scms) {
                if (scmSystem.isControlled(dir)) {
                    return scmSystem.getClientConfiguration(directory, options, monitor);
                }
            }
        }
        if (scms.contains(NoneSystem.INSTANCE)) {
            return NoneSystem.INSTANCE.getClientConfiguration(directory, options, monitor);
        }
        throw new ScmConfigurationException("No SCM system controls " + directory);
    }

    /** A file outside any SCM, uploaded as it is. */
    public static IScmLocalCheckout getUncontrolledFile(File file) {
        return new NoneLocalCheckout(file);
    }

    /** Refuses an SCM system that the current edition does not support. */
    public static void checkScmEnabled(IScmClientConfiguration clientConfig) throws ScmNotSupportedException {
        IScmSystem scmSystem = clientConfig.getScmSystem();
        if (!Product.getFeaturesByProductToken(ConfigUtils.getProductToken()).getSupportedScmTokens().contains(scmSystem.getToken())) {
            throw new ScmNotSupportedException("SCM '" + scmSystem.getName() + "' is not supported in this edition");
        }
    }
}
