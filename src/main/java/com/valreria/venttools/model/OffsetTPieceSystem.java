/*
 * Models an offset made of a T-piece, a connector and a bend at a given angle, and converts
 * between the perpendicular offset (cc), the extension and the straight duct length. The parts are
 * set first, then each calculator goes through the angled run lx = bend length + straight length +
 * T-piece length3. Its sine component is the cc, and its cosine component plus one bend length is
 * the extension. The stored length feeds only getOrderCode, and the stored cc feeds only toString.
 */
package com.valreria.venttools.model;

public class OffsetTPieceSystem extends DuctSystem {
    private Connector connector;
    private Bend bend;
    private TPiece tPiece;
    private int cc;
    private double length;

    public Connector getConnector() {
        return connector;
    }

    public void setConnector(Connector connector) {
        this.connector = connector;
    }

    public Bend getBend() {
        return bend;
    }

    public void setBend(Bend bend) {
        this.bend = bend;
    }

    public TPiece getTPiece() {
        return tPiece;
    }

    public void setTPiece(TPiece tPiece) {
        this.tPiece = tPiece;
    }

    public int getCc() {
        return cc;
    }

    public void setCc(int cc) {
        this.cc = cc;
    }

    public void setLength(double value) {
        length = value;
    }

    /**
     * Length along the angled run for a given offset: cc divided by sin(angle), so angle must be
     * above 0. For example, cc 100 at 30° gives 200.
     */
    private double getLx(int cc, int angle) {
        return cc / Math.sin(Math.toRadians(angle));
    }

    /**
     * Horizontal reach of that same run: 200 at 30° gives about 173.2.
     */
    private double getEx(int cc, int angle) {
        return getLx(cc, angle) * Math.cos(Math.toRadians(angle));
    }

    /**
     * The smallest length offered is simply the connector's length, so a connector must be set.
     */
    public double getMinLength() {
        return getConnector().getLength();
    }

    /**
     * Returns 0 when any of the three parts is unset, so no minimum applies instead of an
     * exception. Otherwise the shortest run is connector + bend + length3 laid end to end and
     * projected onto the offset.
     */
    private double calcMinimum(int angle) {
        if (getBend() == null || getConnector() == null || getTPiece() == null) {
            return 0;
        }
        double lxmin = getConnector().getLength() + getBend().getLength() + getTPiece().getLength3();
        return lxmin * Math.sin(Math.toRadians(angle));
    }

    /**
     * Uses the same shortest run as calcMinimum, projected horizontally and extended by one bend
     * length, matching the formula in getExtension(angle, l).
     */
    private double calcEMin(int angle) {
        if (getBend() == null || getConnector() == null || getTPiece() == null) {
            return 0;
        }
        double lxmin = getConnector().getLength() + getBend().getLength()  + getTPiece().getLength3();
        double exmin = lxmin * Math.cos(Math.toRadians(angle));
        return exmin + getBend().getLength();
    }

    public double getMinCC(int angle) {
        return calcMinimum(angle);
    }

    public double getMinExtension(int angle) {
        return calcEMin(angle);
    }

    /**
     * Inverse of getCC: it subtracts only the bend and length3 from the run, not the connector.
     */
    public double getLength(int cc, int angle) {
        double l = getLx(cc, angle) - getBend().getLength() - getTPiece().getLength3();
        return l;
    }

    /**
     * Takes the bend from the passed system rather than this one, so that system must have a bend
     * set.
     */
    public double getExtension(int cc, int angle, OffsetTPieceSystem offsetTPieceSystem) {
        double e = getEx(cc, angle) + offsetTPieceSystem.getBend().getLength();
        return e;
    }

    public double getCC(int angle, int l){
        double lx = (getBend().getLength() + l + getTPiece().getLength3());
        double cc = lx * Math.sin(Math.toRadians(angle));
        return cc;
    }

    public double getExtension(int angle, int l) {
        double lx = (getBend().getLength() + l + getTPiece().getLength3());
        double ex = lx * Math.cos(Math.toRadians(angle));
        return getBend().getLength() + ex;
    }

    /**
     * Equal to (e - bend length) · tan(angle). As the angle nears 90 the cosine nears zero and the
     * result grows without bound.
     */
    public double getCCFromExtension(int angle, int e) {
        double ex = e - getBend().getLength();

        double lx = ex / Math.cos(Math.toRadians(angle));

        return Math.sin(Math.toRadians(angle)) * lx;
    }
    public double getLengthFromExtension(int angle, int e) {
        double ex = e - getBend().getLength();
        double lx = ex / Math.cos(Math.toRadians(angle));
        return lx - getBend().getLength() - getTPiece().getLength3();
    }

    @Override
    public String getOrderCode() {
        return String.format("%s + %s-%d-%d + %s",
                getTPiece().getOrderCode(),
                DatabaseManager.DatabaseInstance.getPreferredDuct(),
                getConnector().getOrderCode(),
                Math.round(length),
                getBend().getOrderCode());
    }

    @Override
    public String toString() {
        return "TPieceObject{" +
                "connector=" + connector +
                ", bend=" + bend +
                ", tPiece=" + tPiece +
                ", cc=" + cc +
                '}';
    }
}
