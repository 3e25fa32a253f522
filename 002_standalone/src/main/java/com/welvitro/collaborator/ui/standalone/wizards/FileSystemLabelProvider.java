/*
 * Labels AdaptableFile tree entries with their file name and an icon, and passes both through a
 * decorator when one is given. Icons are looked up by file extension in a cache that dispose
 * releases. When the lookup finds nothing, the application's default folder or file image is used.
 */
package com.welvitro.collaborator.ui.standalone.wizards;

import com.welvitro.collaborator.standalone.changes.AdaptableFile;
import com.welvitro.collaborator.ui.standalone.CollabGUIApp;
import com.welvitro.jface.LabelProviderImageManager;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public final class FileSystemLabelProvider extends LabelProvider
{
    private ILabelDecorator decorator;
    /**
     * Holds the images created for each extension until dispose releases them.
     */
    private final LabelProviderImageManager imageCache = new LabelProviderImageManager();

    public FileSystemLabelProvider( ILabelDecorator decorator )
    {
        this.decorator = decorator;
    }

    public String getText(Object element)
    {
        String text = ((AdaptableFile)element).file.getName();
        // Without a decorator, the plain file name is shown.
        return decorator == null ? text : decorator.decorateText(text, element );
    }

    public Image getImage(Object element)
    {
        // The lookup uses only the name, so on a miss the fallback depends on whether the path is
        // a directory.
        Image image = imageCache.createFromExtension(((AdaptableFile)element).file.getName());
        if( image == null )
        {
            if( ((AdaptableFile)element).file.isDirectory() )
                image = CollabGUIApp.DEFAULT_FOLDER;
            else
                image = CollabGUIApp.DEFAULT_FILE;
        }

        // on windows, the decorator is already a part of the icon.
        if( SystemUtils.IS_OS_WINDOWS )
            return image;
        else
            return decorator == null ? image : decorator.decorateImage( image, element );
    }

    @Override
    public void dispose()
    {
        imageCache.dispose();
        super.dispose();
    }
}
