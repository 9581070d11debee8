/*
 * Hands out one CheckerEditor per checker class, creating each by reflection from the editor class
 * name in the checker's descriptor and keeping it in a static cache for later calls. getEditor and
 * getDefaultEditor look in the cache first and otherwise call createAndCacheEditor, while
 * clearCache empties it so the next lookups create fresh instances.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;
import beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerEditor;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class CheckerEditorInstanceProvider {
    
    /**
     * Keys are checker class names, and the default editor is stored under the name of
     * StructureChecker itself.
     */
    protected static final Map EDITOR_CACHE = new HashMap();
    
    public static CheckerEditor getEditor(StructureChecker checker) {
        // A null or empty editor class name gives null, so callers fall back to their own default
        // editor.
        if (checker.getDescriptor().getEditorClassName() != null && !"".equals(checker.getDescriptor().getEditorClassName())) {
            // The cache is keyed by checker class, so checkers of one class share whichever editor
            // was created first for that class.
            CheckerEditor e = (CheckerEditor) EDITOR_CACHE.get(checker.getClass().getName());
            if (e == null) {
                e = createAndCacheEditor(checker.getClass().getName(),
                        checker.getDescriptor().getEditorClassName());
            }
            return e;
        }
        return null;
    }
    
    /**
     * Forgets the editors made so far, so that the editors of reloaded checkers are made anew.
     */
    public static void clearCache() {
        EDITOR_CACHE.clear();
    }

    public static CheckerEditor getDefaultEditor() {
        CheckerEditor e = (CheckerEditor) EDITOR_CACHE.get(
                StructureChecker.class.getName());
        if (e == null) {
            e = createAndCacheEditor(StructureChecker.class.getName(), 
                    DefaultCheckerEditor.class.getName());
        }
        return e;
    }
    
    /**
     * Editors need a public no-argument constructor. Any failure prints a message and returns null
     * without caching anything, so the next call tries again.
     */
    protected static CheckerEditor createAndCacheEditor(String checkerClassName, String editorClassName) {
        try {
            Class editorClass = Class.forName(editorClassName);
            Object e = editorClass.getConstructor().newInstance();
            if (!(e instanceof CheckerEditor)) {
                return null;
            }
            EDITOR_CACHE.put(checkerClassName, (CheckerEditor)e);
            return (CheckerEditor)e;
        } catch (ClassNotFoundException ex) {
            System.err.println("Class not found: " + editorClassName);
            return null;
        } catch (SecurityException ex) {
            ex.printStackTrace();
            return null;
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
            return null;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        } catch (InstantiationException ex) {
            ex.printStackTrace();
            return null;
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            return null;
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
