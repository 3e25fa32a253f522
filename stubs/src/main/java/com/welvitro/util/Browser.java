// Stand-in for the maker's utility library: opens a URL in the user's web browser.
package com.welvitro.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.welvitro.beans.ConfigUtils;

public class Browser {

    private Browser() {
    }

    /**
     * Starts the "browser" option's command (from the config file) with the URL as its last
     * argument, or the desktop's opener (xdg-open) when no browser is configured.
     */
    public static void openURL(String url) throws CollabClientBrowserLaunchingException {
        String browser = null;
        try {
            browser = ConfigUtils.loadConfigFiles().getA().getBrowser();
        } catch (IOException e) {
            // no configured browser: use the desktop's opener
        }
        List<String> command = new ArrayList<String>();
        if (Strings.containsData(browser)) {
            command.addAll(Arrays.asList(Strings.parseStringTokens(browser)));
        } else {
            command.add("xdg-open");
        }
        command.add(url);
        try {
            new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            throw new CollabClientBrowserLaunchingException("Could not start web browser " + command.get(0) + ": " + e.getMessage(), e);
        }
    }
}
