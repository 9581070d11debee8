package beldetia.checkers;

/**
 * The kinds of problems the checkers find.
 */
public enum StructureCheckerErrorType {
    VALENCE, AROMATICITY, RING_STRAIN, BOND_LENGTH, ATOM_TYPE, EXPLICIT_H, RATOM, RGROUP_REFERENCE,
    ABBREVIATED_GROUP, ALIAS, QUERY_PROPERTY, VALENCE_PROPERTY, SUBSTRUCTURE
}
