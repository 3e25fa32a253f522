package com.welvitro.collaborator.ui.standalone;

import com.welvitro.ccollab.datamodel.Product;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

final class AboutDialog extends Dialog 
{

	private final String ABOUT_TEXT = "About ";
	private final String BACKGROUND_IMAGE_PATH = "/icons/about_background.png";
	private final String TEXT_FONT_NAME = "Arial";
	private final int TEXT_FONT_SIZE = 10;
	private final int MARGIN_TOP = 120;
	private final int MARGIN_LEFT = 40;
	private final int MARGIN_RIGHT = 40;
	private final int MARGIN_BOTTOM = 40;

	public AboutDialog( Shell parentShell )
	{
		super( parentShell );
		// Without this, open() would run its own event loop and not return until the dialog
		// closed.
		setBlockOnOpen( false );
	}
	
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK is the only button, and it is the default button, so pressing Enter closes the
		// dialog.
		createButton( parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true );
	}
	
	protected Control createDialogArea( Composite parent )
	{
		Composite composite = ( Composite )super.createDialogArea( parent );		

		Image backgroundImage = getBackgroundImage();
		
		if( backgroundImage != null )
		{

			// The image goes on the parent rather than the composite. INHERIT_FORCE on the shell
			// makes every child, the label included, draw over the image instead of filling its
			// own background.
			parent.setBackgroundImage( backgroundImage );
			// A new image is created each time the dialog area is built, and it is freed when the
			// parent is disposed.
			disposeWith( parent, backgroundImage );
			parent.getShell().setBackgroundMode( SWT.INHERIT_FORCE );
			
		}

		FormLayout formLayout = new FormLayout();
		
		formLayout.marginTop = MARGIN_TOP;
		
		formLayout.marginLeft = MARGIN_LEFT;
		
		formLayout.marginRight = MARGIN_RIGHT;
		
		formLayout.marginBottom = MARGIN_BOTTOM;
		
		composite.setLayout( formLayout );
		
		createLabel( composite );

		return composite;

	}

	private void createLabel( Composite composite )
	{
		
		String COMPANY_NAME = "SmartBear";
		
		Label aboutText = new Label( composite, SWT.LEFT | SWT.READ_ONLY );
		
		// SWT fonts are operating-system resources that are not freed automatically, so this one
		// is released together with the label.
		Font newFont = new Font( aboutText.getDisplay(), new FontData( TEXT_FONT_NAME , TEXT_FONT_SIZE, SWT.NORMAL ) );
		
		aboutText.setFont( newFont );
		disposeWith( aboutText, newFont );

		StringBuffer buffer = new StringBuffer( Product.current.getCopyrightDetail() );
		
		// Start the company name on its own line
		buffer.insert( buffer.indexOf( COMPANY_NAME ), System.lineSeparator() );
		
		aboutText.setText
		(
			buffer + System.lineSeparator() +
			"Version " + Product.current.getVersionInfo() + "." +
			Product.current.getProductInternalBuildNumber()
		);
		
	}
	
	protected void configureShell(Shell newShell)
	{
		
		super.configureShell( newShell );
		
		// The title is "About " followed by the product name.
		newShell.setText( ABOUT_TEXT + StandaloneUI.PRODUCT_NAME );
		
	}
	
	/**
	 * The image or font is released when the control that uses it is disposed.
	 */
	private void disposeWith( Control control, final Resource resource )
	{
		control.addDisposeListener( new DisposeListener()
		{
			public void widgetDisposed( DisposeEvent e )
			{
				resource.dispose();
			}
		} );
	}
	
	private Image getBackgroundImage()
	{
		
		// Reads the image from the root of this plugin's bundle. createImage returns a new image
		// that the caller owns and must dispose.
		Bundle bundle = Platform.getBundle( "com.welvitro.collaborator.ui.standalone" );
		
		URL imageUrl = bundle.getEntry( BACKGROUND_IMAGE_PATH );
		
		ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL( imageUrl );
		
		return imageDescriptor.createImage();
		
	}
	
}
