/*
 * Converts both ways between CDK atom containers and Molecule by position: atom i and bond i on
 * one side are atom i and bond i on the other, and bond ends are found by atom index. toMolecule
 * copies atom, bond and Sgroup data; for query atoms and bonds it keeps regenerated SMARTS text
 * and takes element, charge and order out of the expression. toContainer builds a plain container
 * and then kekulizes each connected part. toQuery turns each atom and bond into a query
 * expression, from its stored SMARTS text or from element, charge and type; parseSmarts reads
 * SMARTS with the shared builder.
 */
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.BondRef;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.sgroup.SgroupKey;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;

import java.util.List;

import javax.vecmath.Point2d;

/**
 * Converts between CDK's atom containers and {@link Molecule}, keeping the order of the atoms and bonds.
 */
public class CDKConverter {

    /**
     * One silent builder serves every conversion and parse.
     */
    static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    /**
     * @param c an atom container as CDK read it
     * @return the molecule
     */
    public static Molecule toMolecule(IAtomContainer c) {
        Molecule m = new Molecule();
        for (IAtom ca : c.atoms()) {
            // A null atomic number, as on pseudo atoms, becomes 0.
            MolAtom a = new MolAtom(ca.getAtomicNumber() == null ? 0 : ca.getAtomicNumber());
            // deref unwraps CDK's reference wrappers so the instanceof tests see the real atom
            // class.
            if (AtomRef.deref(ca) instanceof QueryAtom) {
                Expr e = ((QueryAtom) AtomRef.deref(ca)).getExpression();
                a.setQuery(Smarts.generateAtom(e));
                // Overrides the constructor's number: for an OR such as [N,O], find returns 0.
                a.setAtno(find(e, Expr.Type.ELEMENT, Expr.Type.ALIPHATIC_ELEMENT, Expr.Type.AROMATIC_ELEMENT));
                // A query atom takes its charge only from the expression, 0 if it has none.
                a.setCharge(find(e, Expr.Type.FORMAL_CHARGE));
                addQueryProperties(a, e);
            } else if (ca.getFormalCharge() != null) {
                a.setCharge(ca.getFormalCharge());
            }
            if (AtomRef.deref(ca) instanceof IPseudoAtom
                    && ((IPseudoAtom) AtomRef.deref(ca)).getLabel().matches("R\\d*")) {
                String label = ((IPseudoAtom) AtomRef.deref(ca)).getLabel();
                a.setRgroup(label.length() > 1 ? Integer.parseInt(label.substring(1)) : 0);
            }
            a.setIsotope(ca.getMassNumber() == null ? 0 : ca.getMassNumber());
            // The radical value is the count of single electrons attached to the atom.
            a.setRadical(c.getConnectedSingleElectronsCount(ca));
            if (ca.getPoint2d() != null) {
                a.setXY(ca.getPoint2d().x, ca.getPoint2d().y);
            }
            Integer map = ca.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            // A missing mapping becomes 0, the value toContainer and toQuery treat as unmapped.
            a.setAtomMap(map == null ? 0 : map);
            m.add(a);
        }
        for (IBond cb : c.bonds()) {
            // Ends are found through their index in c, which holds because the atoms of m were
            // added in c's order.
            MolBond b = new MolBond(m.getAtom(c.indexOf(cb.getBegin())), m.getAtom(c.indexOf(cb.getEnd())));
            if (BondRef.deref(cb) instanceof QueryBond) {
                Expr e = ((QueryBond) BondRef.deref(cb)).getExpression();
                b.setQuery(Smarts.generateBond(e));
                // Any non-aromatic query without an order, such as an any-bond or an OR of orders,
                // yields 0 from find and so type 1.
                b.setType(e.type() == Expr.Type.IS_AROMATIC ? MolBond.AROMATIC
                        : Math.max(1, find(e, Expr.Type.ORDER, Expr.Type.ALIPHATIC_ORDER)));
            } else if (cb.isAromatic()) {
                b.setType(MolBond.AROMATIC);
            } else if (cb.getOrder() != null && cb.getOrder() != IBond.Order.UNSET) {
                b.setType(cb.getOrder().numeric());
            }
            // UP becomes 1 and DOWN 6, the molfile wedge and hash codes; every other stereo
            // becomes 0.
            b.setStereo(cb.getStereo() == IBond.Stereo.UP ? 1 : cb.getStereo() == IBond.Stereo.DOWN ? 6 : 0);
            m.add(b);
        }
        List<org.openscience.cdk.sgroup.Sgroup> sgroups = c.getProperty(CDKConstants.CTAB_SGROUPS);
        // With no Sgroup property the loop does not run.
        for (int i = 0; sgroups != null && i < sgroups.size(); ++i) {
            Sgroup sg = new Sgroup(sgroups.get(i).getType().getKey(), sgroups.get(i).getSubscript());
            // Only whether an expansion value is present is copied.
            sg.setExpanded(sgroups.get(i).getValue(SgroupKey.CtabExpansion) != null);
            for (IAtom ca : sgroups.get(i).getAtoms()) {
                // Sgroup atoms are found by index as well.
                sg.getAtoms().add(m.getAtom(c.indexOf(ca)));
            }
            m.getSgroups().add(sg);
        }
        for (int i = 0; i < c.getAtomCount(); ++i) {
            Integer h = c.getAtom(i).getImplicitHydrogenCount();
            // Null, CDK's unset count, becomes -1.
            m.getAtom(i).setImplicitHcount(h == null ? -1 : h);
        }
        return m;
    }

    /**
     * Pairs expression types with one-letter codes; several types share a code, so IS_IN_RING,
     * IS_IN_CHAIN and RING_COUNT all give "R".
     */
    private static final Object[][] QUERY_PROPERTIES = {
        {Expr.Type.TOTAL_H_COUNT, "H"}, {Expr.Type.IMPL_H_COUNT, "h"}, {Expr.Type.HAS_IMPLICIT_HYDROGEN, "h"},
        {Expr.Type.TOTAL_DEGREE, "X"}, {Expr.Type.DEGREE, "D"}, {Expr.Type.RING_COUNT, "R"},
        {Expr.Type.IS_IN_RING, "R"}, {Expr.Type.IS_IN_CHAIN, "R"}, {Expr.Type.RING_SMALLEST, "r"},
        {Expr.Type.RING_SIZE, "r"}, {Expr.Type.IS_AROMATIC, "a"}, {Expr.Type.IS_ALIPHATIC, "a"},
        {Expr.Type.HEAVY_DEGREE, "s"}, {Expr.Type.UNSATURATED, "u"}, {Expr.Type.RING_BOND_COUNT, "x"}
    };

    /**
     * Adds the codes of the query properties found in the expression, see {@link MolAtom#getQueryProperties()}.
     */
    private static void addQueryProperties(MolAtom a, Expr e) {
        // Each row has its own type, so one node adds at most one code.
        for (Object[] p : QUERY_PROPERTIES) {
            if (e.type() == p[0]) {
                a.getQueryProperties().add((String) p[1]);
            }
        }
        // Walks every child, under OR and NOT too, unlike find; [NH2;R] thus adds "H" and "R".
        if (e.left() != null) {
            addQueryProperties(a, e.left());
        }
        if (e.right() != null) {
            addQueryProperties(a, e.right());
        }
    }

    /**
     * Finds the value of the first expression of the given types, in an expression or its
     * AND-ed parts.
     */
    private static int find(Expr e, Expr.Type... types) {
        // Only AND nodes are searched, left first, and 0 counts as not found; for
        // AND(ALIPHATIC_ELEMENT 7, FORMAL_CHARGE 1) the element is 7, and the charge is 0 on the
        // left so the right gives 1.
        if (e.type() == Expr.Type.AND) {
            int v = find(e.left(), types);
            return v != 0 ? v : find(e.right(), types);
        }
        for (Expr.Type t : types) {
            if (e.type() == t) {
                return e.value();
            }
        }
        // Any other node type, OR and NOT included, gives 0.
        return 0;
    }

    /**
     * @param m a molecule
     * @return the atom container, each part in Kekule form where its aromatic bonds allow it
     */
    public static IAtomContainer toContainer(Molecule m) {
        IAtomContainer c = BUILDER.newAtomContainer();
        for (int i = 0; i < m.getAtomCount(); ++i) {
            MolAtom a = m.getAtom(i);
            IAtom ca = BUILDER.newAtom();
            ca.setAtomicNumber(a.getAtno());
            // Atomic number 0 is written as "*".
            ca.setSymbol(a.getAtno() == 0 ? "*" : Elements.ofNumber(a.getAtno()).symbol());
            ca.setFormalCharge(a.getCharge());
            ca.setImplicitHydrogenCount(a.getImplicitHcount());
            // A point is always set, so atoms without coordinates get the Molecule's x and y as
            // they are.
            ca.setPoint2d(new Point2d(a.getX(), a.getY()));
            if (a.getAtomMap() != 0) {
                // Only nonzero maps are stored, matching the 0 that toMolecule reads back as
                // unmapped.
                ca.setProperty(CDKConstants.ATOM_ATOM_MAPPING, a.getAtomMap());
            }
            c.addAtom(ca);
        }
        for (int i = 0; i < m.getBondCount(); ++i) {
            MolBond b = m.getBond(i);
            boolean aromatic = b.getType() == MolBond.AROMATIC;
            IBond cb = BUILDER.newInstance(IBond.class, c.getAtom(m.indexOf(b.getAtom1())),
                    c.getAtom(m.indexOf(b.getAtom2())), aromatic ? IBond.Order.UNSET : IBond.Order.values()[b.getType() - 1]);
            c.addBond(cb);
            // Set after addBond, on the bond as c holds it.
            cb.setIsAromatic(aromatic);
            // OR keeps an atom aromatic once any of its bonds is, so a later non-aromatic bond
            // cannot clear it.
            cb.getBegin().setIsAromatic(cb.getBegin().isAromatic() || aromatic);
            cb.getEnd().setIsAromatic(cb.getEnd().isAromatic() || aromatic);
        }
        // each part that has a Kekule form gets it
        for (IAtomContainer part : ConnectivityChecker.partitionIntoMolecules(c).atomContainers()) {
            try {
                // Kekulizing part by part lets the other parts get their Kekule form when one part
                // fails.
                Kekulization.kekulize(part);
            } catch (CDKException e) {
                // aromatic bonds that have no Kekule form stay unset
            }
        }
        return c;
    }

    /**
     * @param smarts SMARTS text
     * @return the query CDK reads from it
     * @throws MolFormatException if the text is not valid SMARTS
     */
    static IAtomContainer parseSmarts(String smarts) throws MolFormatException {
        IAtomContainer c = BUILDER.newAtomContainer();
        // parse reports failure by returning false; the message comes from the library's last
        // error.
        if (!Smarts.parse(c, smarts)) {
            throw new MolFormatException("Cannot read SMARTS '" + smarts + "': " + Smarts.getLastErrorMesg());
        }
        return c;
    }

    private static IAtomContainer parseQuery(String smarts) {
        try {
            return parseSmarts(smarts);
        } catch (MolFormatException e) {
            // Turns the checked error into an unchecked one, so toQuery declares no exception.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @param m a molecule
     * @return the query of its atoms and bonds: their query expressions, or element, charge
     * and bond type for the plain ones
     */
    public static QueryAtomContainer toQuery(Molecule m) {
        QueryAtomContainer q = new QueryAtomContainer(BUILDER);
        for (int i = 0; i < m.getAtomCount(); ++i) {
            MolAtom a = m.getAtom(i);
            Expr e;
            if (a.getQuery() != null) {
                // Only the first atom of the stored text is used.
                e = ((QueryAtom) AtomRef.deref(parseQuery(a.getQuery()).getAtom(0))).getExpression();
            } else {
                boolean aromatic = false;
                for (int j = 0; j < a.getBondCount(); ++j) {
                    // A plain atom counts as aromatic when any of its bonds has the AROMATIC type;
                    // a carbon with one aromatic bond gives AROMATIC_ELEMENT 6.
                    aromatic |= a.getBond(j).getType() == MolBond.AROMATIC;
                }
                // The charge is always part of the query, so a neutral plain atom matches only
                // atoms with charge 0.
                e = new Expr(aromatic ? Expr.Type.AROMATIC_ELEMENT : Expr.Type.ALIPHATIC_ELEMENT, a.getAtno())
                        .and(new Expr(Expr.Type.FORMAL_CHARGE, a.getCharge()));
            }
            QueryAtom qa = new QueryAtom(e);
            if (a.getAtomMap() != 0) {
                // The atom map carries over into the query.
                qa.setProperty(CDKConstants.ATOM_ATOM_MAPPING, a.getAtomMap());
            }
            q.addAtom(qa);
        }
        for (int i = 0; i < m.getBondCount(); ++i) {
            MolBond b = m.getBond(i);
            Expr e;
            if (b.getQuery() != null) {
                // Bond text such as "=" is read as "*=*", and the expression of its one bond is
                // taken.
                e = ((QueryBond) BondRef.deref(parseQuery("*" + b.getQuery() + "*").getBond(0))).getExpression();
            } else if (b.getType() == MolBond.AROMATIC) {
                e = new Expr(Expr.Type.IS_AROMATIC);
            } else {
                // The type is used as the order, so 2 becomes an aliphatic double bond.
                e = new Expr(Expr.Type.ALIPHATIC_ORDER, b.getType());
            }
            // Ends are found by index, since q's atoms were added in m's order.
            q.addBond(new QueryBond(q.getAtom(m.indexOf(b.getAtom1())), q.getAtom(m.indexOf(b.getAtom2())), e));
        }
        return q;
    }
}
