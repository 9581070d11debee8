/*
 * A Swing list model that stores every added element but exposes only those accepted by the
 * subclass's filter(Object). Each element is stored in a full vector and, when it passes, also in
 * a filtered vector that keeps the same relative order. getSize and getElementAt read only the
 * filtered vector, and every change fires interval events using filtered indices. After the filter
 * criteria change, filter() must be called to rebuild the visible subset.
 */
package beldetia.marvin.util.codeassist.toolbar;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractListModel;

public abstract class AbstractFilterListModel extends AbstractListModel {

    private static final long serialVersionUID = -6551880309445711529L;

    /**
     * The full list is in insertion order, and filteredVector is always a subsequence of it.
     */
    protected Vector vector = new Vector();
    protected Vector filteredVector = new Vector();

    public AbstractFilterListModel() {
        super();
    }

    public void addElement(Object o) {
        vector.add(o);
        // A new element is appended, so its visible index is the old size. For example, with 3
        // visible rows it becomes row 3 and fires added(3,3).
        if(filter(o)) {
            int s = filteredVector.size();
            filteredVector.add(o);
            fireIntervalAdded(this, s, s);
        }
    }

    public Object getElementAt(int i) {
        if (i < filteredVector.size() && i >= 0) {
            return filteredVector.get(i);
        } else {
            return null;
        }
    }

    public Object getUnfilteredElementAt(int i) {
        if (i < vector.size() && i >= 0) {
            return vector.get(i);
        } else {
            return null;
        }
    }

    public boolean removeElement(Object o) {
        // The index is read before removal because the event needs the old position. An element
        // that is stored but hidden fires no event.
        int s = filteredVector.indexOf(o);
        filteredVector.remove(o);
        if(s >= 0) {
            fireIntervalRemoved(this, s, s);
        }

        return vector.remove(o);
    }

    public Object removeElement(int index) {
        if (index < filteredVector.size() && index >= 0) {
            // The index is a filtered position. The full list then drops its first equal element.
            Object o = filteredVector.remove(index);
            fireIntervalRemoved(this, index, index);
            if(o != null) {
                vector.remove(o);
            }
            return o;
        }
        return null;
    }

    public void removeAllElements() {
        int s = filteredVector.size();
        vector.removeAllElements();
        if(s > 0) {
            filteredVector.removeAllElements();
            fireIntervalRemoved(this, 0, s-1);
        }
    }

    public int getSize() {
        return filteredVector.size();
    }

    /**
     * The filtered list is rebuilt from scratch and the listeners see a full removal followed by a
     * full addition. For example, with 5 visible rows of which 2 still pass, it fires removed(0,4)
     * and then added(0,1).
     */
    public void filter() {
        int s = filteredVector.size();
        filteredVector.clear();
        if(s > 0) {
            fireIntervalRemoved(this, 0, s-1);
        }

        for(Iterator it = vector.iterator(); it.hasNext();) {
            Object element = it.next();
            if(filter(element)) {
                filteredVector.add(element);
            }
        }
        if(!filteredVector.isEmpty()) {
            fireIntervalAdded(this, 0, filteredVector.size()-1);
        }
    }

    public void clear() {
        int s = filteredVector.size();
        vector.clear();
        filteredVector.clear();
        // Events fire only when rows existed, since an interval needs at least one index.
        if(s > 0) {
            fireIntervalRemoved(this, 0, s-1);
        }
    }

    public int getUnfilteredIndexOf(Object o) {
        return vector.indexOf(o);
    }

    public int getFilteredIndexOf(Object o) {
        return filteredVector.indexOf(o);
    }

    /**
     * Decides whether an element is visible. It is called on every add and for every element
     * during filter().
     */
    protected abstract boolean filter(Object o);

}
