// Stand-in for the maker's JFace helpers: a typed wrapper of a JFace TableViewer (input I, elements E).
package com.welvitro.jface;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

public class TableViewer2<I, E> implements IPostSelectionProvider2<E> {

    private final TableViewer viewer;

    private TableViewer2(TableViewer viewer) {
        this.viewer = viewer;
    }

    public static <I, E> TableViewer2<I, E> create(Table table) {
        return new TableViewer2<I, E>(new TableViewer(table));
    }

    public void setContentProvider(final StructuredContentProvider2<I, E> provider) {
        provider.setViewer(viewer);
        viewer.setContentProvider(new IStructuredContentProvider() {
            @SuppressWarnings("unchecked")
            public Object[] getElements(Object inputElement) {
                return provider.getElements((I) inputElement).toArray();
            }

            @SuppressWarnings("unchecked")
            public void inputChanged(Viewer v, Object oldInput, Object newInput) {
                provider.doInputChanged((I) oldInput, (I) newInput);
            }

            public void dispose() {
            }
        });
    }

    public <P extends LabelProvider2<E> & ITableLabelProvider2<E>> void setLabelProvider(final P provider) {
        viewer.setLabelProvider(new TableLabelAdapter<E>(provider));
    }

    public void setInput(I input) {
        viewer.setInput(input);
    }

    /** Selects the elements and tells the selection listeners. */
    public void setSelection(List<E> selection) {
        viewer.setSelection(new StructuredSelection(selection), true);
    }

    public List<E> getSelection() {
        return toList(viewer.getSelection());
    }

    public void addSelectionChangedListener(final ISelectionChangedListener2<E> listener) {
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                listener.selectionChanged(toList(event.getSelection()));
            }
        });
    }

    public void addPostSelectionChangedListener(final ISelectionChangedListener2<E> listener) {
        ((IPostSelectionProvider) viewer).addPostSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                listener.selectionChanged(toList(event.getSelection()));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<E> toList(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            return new ArrayList<E>(((IStructuredSelection) selection).toList());
        }
        return new ArrayList<E>();
    }

    /** Adapts a typed label provider to JFace; disposing the adapter disposes the provider. */
    private static class TableLabelAdapter<E> extends org.eclipse.jface.viewers.BaseLabelProvider implements ITableLabelProvider {
        private final LabelProvider2<E> base;
        private final ITableLabelProvider2<E> table;

        <P extends LabelProvider2<E> & ITableLabelProvider2<E>> TableLabelAdapter(P provider) {
            this.base = provider;
            this.table = provider;
        }

        @SuppressWarnings("unchecked")
        public Image getColumnImage(Object element, int columnIndex) {
            return table.getColumnImage((E) element, columnIndex);
        }

        @SuppressWarnings("unchecked")
        public String getColumnText(Object element, int columnIndex) {
            return table.getColumnText((E) element, columnIndex);
        }

        @Override
        public void dispose() {
            base.dispose();
            super.dispose();
        }
    }
}
