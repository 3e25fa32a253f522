package com.welvitro.collaborator.ui;

import com.welvitro.beans.IAskUser;
import com.welvitro.ccollab.client.ICollabClientInterface;

/**
 * The client interface of the Eclipse-based clients: questions from the SCM layer are asked in
 * modal dialogs over the current shell.
 */
public class EclipseClientInterface implements ICollabClientInterface {

    public IAskUser getAskUser() {
        return new ModalAskUser(CollaboratorUI.getShell());
    }
}
