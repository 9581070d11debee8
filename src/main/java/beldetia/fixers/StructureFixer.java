package beldetia.fixers;

import beldetia.checkers.result.StructureCheckerResult;

/**
 * Fixes a problem that a checker found, in the problem's molecule. Its descriptor is taken from
 * its {@link FixerInfo}.
 *
 * @param <T> the type of the results it fixes
 */
public abstract class StructureFixer<T extends StructureCheckerResult> {

    private final FixerDescriptor descriptor;

    protected StructureFixer() {
        FixerInfo info = getClass().getAnnotation(FixerInfo.class);
        String name = info == null || info.name().isEmpty() ? getClass().getSimpleName() : info.name();
        descriptor = new FixerDescriptor(name, info == null ? "" : info.description(),
                info == null ? new String[0] : info.actionStringToken().split(","));
    }

    public FixerDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Fixes the problem in its molecule, in place.
     * @param result the problem
     * @return whether the problem was fixed
     */
    public abstract boolean fix(StructureCheckerResult result);
}
