/*
 * Client interface for the standalone GUI; it takes all its behavior from EclipseClientInterface
 * and declares ICollabClientInterface.
 */
package com.welvitro.collaborator.ui.standalone;

import com.welvitro.ccollab.client.ICollabClientInterface;
import com.welvitro.collaborator.ui.EclipseClientInterface;

public class CollabGUIClientInterface extends EclipseClientInterface implements ICollabClientInterface {
}
