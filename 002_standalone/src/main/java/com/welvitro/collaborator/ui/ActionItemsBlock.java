/*
 * Shows one of three pages stacked on each other: a table of action items, a label for when there
 * are none, or an error text with a Retry button. setActionItems and setError pick the page, and
 * the block starts on the empty label. Opening a row hands the selected items, cast to T, to every
 * registered open listener; Retry only runs the callback given to the constructor, which is
 * expected to load items again and call one of the setters.
 */
package com.welvitro.collaborator.ui;

import com.welvitro.ccollab.datamodel.client.IActionItem;
import com.welvitro.jface.IOpenListener2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The list of a user's Action Items, or a message when there are none, or an error with a Retry
 * button. Opening (double-clicking) items tells the open listeners.
 */
public class ActionItemsBlock<T> extends Composite {
    /**
     * Only the stack's top control is visible; the others stay built but hidden.
     */
    private final StackLayout stack = new StackLayout();
    private final TableViewer viewer;
    private final Label emptyLabel;
    private final Composite errorPage;
    private final Label errorLabel;
    /**
     * Copied before each notification, so a listener added while others are being told is told
     * from the next open on.
     */
    private final List<IOpenListener2<T>> openListeners = new ArrayList<IOpenListener2<T>>();

    public ActionItemsBlock(Composite parent, final Runnable retryOnError) {
        super(parent, SWT.NONE);
        setLayout(stack);

        // SINGLE, so an open hands over at most one item.
        viewer = new TableViewer(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Action items show their own text; anything else gets the LabelProvider default.
                if (element instanceof IActionItem) {
                    return ((IActionItem) element).getText();
                }
                return super.getText(element);
            }
        });
        viewer.addOpenListener(new IOpenListener() {
            @SuppressWarnings("unchecked")
            public void open(OpenEvent event) {
                // Unchecked: the rows are whatever list was passed to setActionItems, assumed to
                // hold T.
                List<T> items = ((IStructuredSelection) event.getSelection()).toList();
                // An open with nothing selected tells nobody.
                if (items.isEmpty()) {
                    return;
                }
                for (IOpenListener2<T> listener : new ArrayList<IOpenListener2<T>>(openListeners)) {
                    listener.open(items);
                }
            }
        });

        emptyLabel = new Label(this, SWT.WRAP);
        emptyLabel.setText("You have no Action Items.");

        errorPage = new Composite(this, SWT.NONE);
        GridLayoutFactory.swtDefaults().applyTo(errorPage);
        errorLabel = new Label(errorPage, SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(errorLabel);
        Button retry = new Button(errorPage, SWT.PUSH);
        retry.setText("&Retry");
        retry.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Runs on the UI thread, inside the button's selection event.
                retryOnError.run();
            }
        });

        // Until items or an error arrive, the block says there are no items.
        show(emptyLabel);
    }

    public void addOpenListener(IOpenListener2<T> listener) {
        openListeners.add(listener);
    }

    public void setActionItems(List<T> items) {
        viewer.setInput(items);
        // A null or empty list shows the label; the table input is still replaced, so stale rows
        // are gone.
        show(items == null || items.isEmpty() ? emptyLabel : viewer.getControl());
    }

    public void setError(String message, Throwable error) {
        // A null message becomes "", so the text is never null.
        String text = StringUtils.defaultString(message);
        // The error's message is added after a blank line only when it has text, e.g. "Cannot
        // connect" and "Connection refused" give "Cannot connect\n\nConnection refused".
        if (error != null && !StringUtils.isBlank(error.getLocalizedMessage())) {
            text += "\n\n" + error.getLocalizedMessage();
        }
        errorLabel.setText(text);
        show(errorPage);
    }

    private void show(Control page) {
        stack.topControl = page;
        // Setting topControl alone does not relayout; this lays out the whole tree so the new page
        // appears at full size.
        layout(true, true);
    }
}
