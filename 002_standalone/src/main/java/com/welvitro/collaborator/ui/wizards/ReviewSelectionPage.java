/*
 * Chooses between a new review and one of the user's existing reviews. The choice is kept in
 * fields (the spec, newReview, selectedReview, title and the loaded reviews), and applyReviews,
 * updateEnablement and validate copy them into the controls and the page's state. setReviewSpec
 * can be called before or after createControl; before, the call to applyReviews at the end of
 * createControl applies it. The first showing inside a ProgressWizardDialog loads the reviews in
 * the background, and applyReviews then selects what the spec names. getReviewId, getReviewTitle
 * and getReviewDescription give the result to the wizard and the confirmation page.
 */
package com.welvitro.collaborator.ui.wizards;

import com.welvitro.CollabClientException;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.ccollab.datamodel.User;
import com.welvitro.collaborator.Collaborator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Chooses the review: a new one (with a title) or an existing one of the user's, listed from the
 * server. The review spec of the command line preselects it: "new", "ask" (or none: the user
 * chooses, new by default), "last" (the user's newest review) or a review id.
 */
public class ReviewSelectionPage extends WizardPage
{
    /**
     * Specs are compared ignoring case, so "LAST" works like "last".
     */
    public static final String SPEC_NEW = "new";
    public static final String SPEC_ASK = "ask";
    public static final String SPEC_LAST = "last";

    /**
     * Default when the command line gives no spec; clicking either radio button resets it to this.
     */
    private String reviewSpec = SPEC_ASK;
    /**
     * Starts empty; becomes the text the user typed or the last suggestion accepted.
     */
    private String title = "";
    /**
     * True once the user typed in the title; suggestions then no longer replace it.
     */
    private boolean titleEdited;
    /**
     * True for "new", "ask" and any unknown spec. Only "last" or a numeric id selects an existing
     * review.
     */
    private boolean newReview = true;
    /**
     * The chosen existing review; null when none is chosen.
     */
    private Review selectedReview;
    /**
     * Null until the background load's results are applied; validate shows a loading warning while
     * it is null.
     */
    private List<Review> reviews;
    private String loadError;
    private boolean loadStarted;

    private Button newButton;
    private Button existingButton;
    private Text titleText;
    private TableViewer reviewsViewer;

    public ReviewSelectionPage()
    {
        super("review");
        setTitle("Choose the Review");
        setDescription("Create a new review, or add to one of your existing reviews");
    }

    /**
     * Takes the review spec of the command line; null or blank means "ask".
     */
    public void setReviewSpec(String reviewSpec)
    {
        // For example, " 42 " becomes "42", which sets newReview to false, while "foo" leaves it
        // true and later fails validate.
        this.reviewSpec = StringUtils.isBlank(reviewSpec) ? SPEC_ASK : reviewSpec.trim();
        newReview = !SPEC_LAST.equalsIgnoreCase(this.reviewSpec) && !isReviewId(this.reviewSpec);
        // Clears any earlier choice, so applyReviews selects again from the new spec.
        selectedReview = null;
        // Only once the controls exist; before that, createControl calls applyReviews itself.
        if (titleText != null)
        {
            applyReviews();
        }
    }

    /**
     * Offers a title for a new review, unless the user typed one.
     */
    public void suggestReviewTitle(String suggestedTitle)
    {
        // A title the user typed is never replaced, and a null suggestion leaves the title
        // unchanged.
        if (titleEdited || suggestedTitle == null)
        {
            return;
        }
        title = suggestedTitle;
        if (titleText != null && !titleText.isDisposed())
        {
            titleText.setText(title);
            // setText fires the modify listener, which sets titleEdited to true. Resetting it here
            // keeps a suggestion from counting as a typed title.
            titleEdited = false;
        }
    }

    /**
     * The id of the chosen existing review; null for a new review.
     */
    public Integer getReviewId()
    {
        // Null also when "existing" is chosen but no review is selected yet.
        return newReview || selectedReview == null ? null : Integer.valueOf(selectedReview.getId());
    }

    /**
     * The title for a new review. When the user typed none, the changes page's suggestion (may be
     * null: the server then gives its default title).
     */
    public String getReviewTitle()
    {
        // Falls back to the changes page only when the title is blank and untouched. A field the
        // user cleared counts as edited, so a blank title is returned.
        if (StringUtils.isBlank(title) && !titleEdited && getWizard() instanceof AddToReviewWizard)
        {
            IChangesSelectionPage changesPage = ((AddToReviewWizard) getWizard()).changesPage;
            if (changesPage != null && changesPage.getSuggestedNewReviewTitle() != null)
            {
                return changesPage.getSuggestedNewReviewTitle();
            }
        }
        return title;
    }

    /**
     * Text for the confirmation page.
     */
    String getReviewDescription()
    {
        if (getReviewId() != null)
        {
            return "Review " + selectedReview.getId() + ": " + selectedReview.getTitle();
        }
        String newTitle = getReviewTitle();
        // For example, title "Parser" gives "New review 'Parser'"; a blank title gives the
        // default-title text.
        return StringUtils.isBlank(newTitle) ? "New review (default title)" : "New review '" + newTitle + "'";
    }

    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: the title label and field share a row, and the other controls span both
        // columns.
        composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

        newButton = new Button(composite, SWT.RADIO);
        newButton.setText("Create a new review");
        newButton.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());

        Label titleLabel = new Label(composite, SWT.NONE);
        titleLabel.setText("Title:");
        titleLabel.setLayoutData(GridDataFactory.swtDefaults().indent(20, 0).create());
        titleText = new Text(composite, SWT.BORDER | SWT.SINGLE);
        titleText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        // Set before the listener is added, so the initial title does not count as typed.
        titleText.setText(title);
        titleText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                title = titleText.getText();
                titleEdited = true;
                validate();
            }
        });

        existingButton = new Button(composite, SWT.RADIO);
        existingButton.setText("Add to an existing review");
        existingButton.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).indent(0, 10).create());

        reviewsViewer = new TableViewer(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        Table table = reviewsViewer.getTable();
        table.setHeaderVisible(true);
        table.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).indent(20, 0).grab(true, true).hint(400, 150).create());
        String[] columns = {"ID", "Title", "Phase"};
        int[] widths = {60, 300, 100};
        for (int i = 0; i < columns.length; i++)
        {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(columns[i]);
            column.setWidth(widths[i]);
        }
        reviewsViewer.setContentProvider(new ArrayContentProvider());
        reviewsViewer.setLabelProvider(new ReviewLabelProvider());
        reviewsViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                // Null when the selection is cleared, which makes validate report that a review
                // must be selected.
                selectedReview = (Review) ((IStructuredSelection) event.getSelection()).getFirstElement();
                validate();
            }
        });

        SelectionAdapter radioListener = new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The user's own choice replaces what the command line asked for.
                reviewSpec = SPEC_ASK;
                // Radio clicks fire events for both the deselected and the selected button;
                // reading newButton gives the same answer for either.
                newReview = newButton.getSelection();
                updateEnablement();
                validate();
            }
        };
        newButton.addSelectionListener(radioListener);
        existingButton.addSelectionListener(radioListener);

        setControl(composite);
        // Applies a spec set before the controls existed. The reviews are not loaded yet, so the
        // list is empty.
        applyReviews();
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // Loads once, and only inside a ProgressWizardDialog, which supplies runAsync.
        if (visible && !loadStarted && getContainer() instanceof ProgressWizardDialog)
        {
            loadStarted = true;
            loadReviews((ProgressWizardDialog) getContainer());
        }
        // On each showing while the title is blank and untouched, asks the changes page for a
        // title. getWizard is cast to AddToReviewWizard here.
        if (visible && !titleEdited && StringUtils.isBlank(title))
        {
            IChangesSelectionPage changesPage = ((AddToReviewWizard) getWizard()).changesPage;
            if (changesPage != null)
            {
                suggestReviewTitle(changesPage.getSuggestedNewReviewTitle());
            }
        }
    }

    /**
     * Lists the user's reviews in the background, and the review the spec names if it is not one
     * of them.
     */
    private void loadReviews(ProgressWizardDialog dialog)
    {
        // Returns at once; the code below runs in a worker thread and must not touch widgets until
        // the syncExec.
        dialog.runAsync(new ProgressWizardDialog.ISimpleRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor)
            {
                monitor.beginTask("Loading your reviews", IProgressMonitor.UNKNOWN);
                List<Review> loaded = new ArrayList<Review>();
                String error = null;
                try
                {
                    User user = Collaborator.login();
                    try
                    {
                        loaded.addAll(user.getEngine().getReviews());
                        // isReviewId allows at most 9 digits, so parseInt cannot overflow: the
                        // largest value is 999999999, below Integer.MAX_VALUE.
                        if (isReviewId(reviewSpec) && find(loaded, Integer.parseInt(reviewSpec)) == null)
                        {
                            try
                            {
                                // A review that is not among the user's own is fetched by id; if
                                // that fails, the list lacks it and validate reports it as not
                                // found.
                                loaded.add(user.getEngine().getReview(Integer.parseInt(reviewSpec)));
                            }
                            catch (CollabClientException e)
                            {
                                // Not found: the page says so.
                            }
                        }
                    }
                    finally
                    {
                        // The engine is closed even when listing the reviews fails.
                        user.getEngine().close(true);
                    }
                }
                catch (RuntimeException e)
                {
                    error = "Could not load your reviews: " + e.getMessage();
                }
                finally
                {
                    monitor.done();
                }

                final String finalError = error;
                Display.getDefault().syncExec(new Runnable()
                {
                    public void run()
                    {
                        // The dialog may have been closed during the load.
                        if (titleText == null || titleText.isDisposed())
                        {
                            return;
                        }
                        // The list is stored even on error, so the page leaves its loading state;
                        // validate checks loadError first.
                        reviews = loaded;
                        loadError = finalError;
                        applyReviews();
                    }
                });
            }
        });
    }

    /**
     * Shows the reviews loaded so far and selects what the review spec names.
     */
    private void applyReviews()
    {
        newButton.setSelection(newReview);
        existingButton.setSelection(!newReview);
        reviewsViewer.setInput(reviews == null ? new ArrayList<Review>() : reviews);
        // Selects automatically only in existing-review mode with no selection yet, so a review
        // the user picked is kept when applyReviews runs again.
        if (reviews != null && selectedReview == null && !newReview)
        {
            if (SPEC_LAST.equalsIgnoreCase(reviewSpec))
            {
                for (Review review : reviews)
                {
                    // The highest id counts as the newest. For example, ids 12, 40 and 7 select
                    // 40.
                    if (selectedReview == null || review.getId() > selectedReview.getId())
                    {
                        selectedReview = review;
                    }
                }
            }
            else if (isReviewId(reviewSpec))
            {
                selectedReview = find(reviews, Integer.parseInt(reviewSpec));
            }
        }
        if (selectedReview != null)
        {
            // The second argument also scrolls the table to reveal the selected row.
            reviewsViewer.setSelection(new StructuredSelection(selectedReview), true);
        }
        updateEnablement();
        validate();
    }

    private void updateEnablement()
    {
        titleText.setEnabled(newReview);
        reviewsViewer.getTable().setEnabled(!newReview);
    }

    private void validate()
    {
        String error = null;
        String warning = null;
        // An unknown spec blocks the page whichever radio button is on, until a radio click resets
        // the spec to "ask".
        if (!SPEC_NEW.equalsIgnoreCase(reviewSpec) && !SPEC_ASK.equalsIgnoreCase(reviewSpec)
                && !SPEC_LAST.equalsIgnoreCase(reviewSpec) && !isReviewId(reviewSpec))
        {
            error = "Unknown review '" + reviewSpec + "': give new, ask, last or a review id";
        }
        else if (newReview)
        {
            if (StringUtils.isBlank(getReviewTitle()))
            {
                // Only a warning, so the page still completes with a blank title.
                warning = "No title given: the review gets the server's default title";
            }
        }
        else if (loadError != null)
        {
            error = loadError;
        }
        else if (reviews == null)
        {
            warning = "Loading your reviews...";
        }
        else if (selectedReview == null)
        {
            error = isReviewId(reviewSpec) ? "Review " + reviewSpec + " was not found" : "Select a review";
        }

        setErrorMessage(error);
        // A null warning clears any earlier message.
        setMessage(warning, WARNING);
        // Completes for a new review, or for an existing one once a review is selected, whenever
        // no error was found.
        setPageComplete(error == null && (newReview || selectedReview != null));
    }

    private static boolean isReviewId(String spec)
    {
        // For example, "0" and "42" are ids, while "-3", "4.2" and "1234567890" are not.
        return spec != null && spec.matches("\\d{1,9}");
    }

    private static Review find(List<Review> reviews, int id)
    {
        for (Review review : reviews)
        {
            if (review.getId() == id)
            {
                return review;
            }
        }
        return null;
    }

    private static class ReviewLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }

        public String getColumnText(Object element, int columnIndex)
        {
            Review review = (Review) element;
            switch (columnIndex)
            {
                case 0:
                    return String.valueOf(review.getId());
                case 1:
                    return review.getTitle();
                // Column 2 is the phase, shown through String.valueOf, so a null phase appears as
                // "null".
                default:
                    return String.valueOf(review.getPhase());
            }
        }
    }
}
