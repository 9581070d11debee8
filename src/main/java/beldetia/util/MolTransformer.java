package beldetia.util;

import beldetia.struc.Molecule;

/**
 * Whether the input molecule is modified or copied is left to each implementation.
 */
public interface MolTransformer {


    /**
     * performs a transformation on the given molecule
     * 
     * @param mol
     * @return the resulting molecule.
     */
    public Molecule transform(Molecule mol);
    
}
