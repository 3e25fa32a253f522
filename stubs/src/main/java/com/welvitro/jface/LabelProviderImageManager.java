// Stand-in for the maker's JFace helpers: file-type icons from the desktop, created once per extension.
package com.welvitro.jface;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

/**
 * Owns the images it creates; {@link #dispose()} frees them.
 */
public class LabelProviderImageManager {

    private final Map<String, Image> images = new HashMap<String, Image>();

    /** The desktop's icon for the file name's extension, or null when there is none. */
    public Image createFromExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return null;
        }
        String extension = fileName.substring(dot + 1).toLowerCase();
        if (images.containsKey(extension)) {
            return images.get(extension);
        }
        Image image = null;
        Program program = Program.findProgram(extension);
        ImageData data = program == null ? null : program.getImageData();
        if (data != null) {
            image = new Image(Display.getCurrent(), data);
        }
        images.put(extension, image);
        return image;
    }

    public void dispose() {
        for (Image image : images.values()) {
            if (image != null) {
                image.dispose();
            }
        }
        images.clear();
    }
}
