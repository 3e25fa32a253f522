// Stand-in for the maker's SCM library: runs an SCM's command-line tool and collects what it prints.
package com.welvitro.scm.impl.common;

import com.welvitro.cmdline.ScmCommunicationException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class CommandLine {

    public final int exitCode;
    public final byte[] out;
    public final String err;

    private CommandLine(int exitCode, byte[] out, String err) {
        this.exitCode = exitCode;
        this.out = out;
        this.err = err;
    }

    public String getText() {
        return new String(out, StandardCharsets.UTF_8);
    }

    /** Runs the command in dir and returns its exit code and output, whatever the exit code. */
    public static CommandLine exec(File dir, List<String> command) throws ScmCommunicationException {
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir);
        builder.environment().put("LC_ALL", "C");
        try {
            final Process process = builder.start();
            process.getOutputStream().close();
            final ByteArrayOutputStream err = new ByteArrayOutputStream();
            Thread errReader = new Thread() {
                public void run() {
                    try {
                        InputStream in = process.getErrorStream();
                        IOUtils.copy(in, err);
                    } catch (IOException e) {
                        // the exit code tells what went wrong
                    }
                }
            };
            errReader.start();
            byte[] out = IOUtils.toByteArray(process.getInputStream());
            int exitCode = process.waitFor();
            errReader.join();
            return new CommandLine(exitCode, out, new String(err.toByteArray(), StandardCharsets.UTF_8).trim());
        } catch (IOException e) {
            throw new ScmCommunicationException("Could not run " + command.get(0) + ": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ScmCommunicationException("Interrupted while running " + command.get(0), e);
        }
    }

    /** Runs the command in dir; a non-zero exit code is an error with what the tool printed. */
    public static CommandLine run(File dir, List<String> command) throws ScmCommunicationException {
        CommandLine result = exec(dir, command);
        if (result.exitCode != 0) {
            throw new ScmCommunicationException("'" + String.join(" ", command) + "' failed (exit code "
                    + result.exitCode + "): " + result.err);
        }
        return result;
    }
}
