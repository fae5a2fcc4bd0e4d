package com.valreria.venttools.model;

import com.valreria.venttools.R;

/**
 * Models an offset built from two bends joined by a middle duct; the geometry below always uses
 * bend 1's angle for both bends.
 */
public class OffsetBendSystem extends DuctSystem {
    private double length = 0;
    private double extension;
    private Duct _duct;
    private Connector _connector;
    private Bend _bend1;
    private Bend _bend2;
    private double _cc;
    private int angle;
    private int diameter;


    public void setDuct(Duct duct) {
        _duct = duct;
    }

    public Duct getDuct() {
        return _duct;
    }

    public void setConnector(Connector connector) {
        _connector = connector;
    }

    public Connector getConnector() {
        return _connector;
    }

    public void setBend1(Bend bend) {
        _bend1 = bend;
    }

    public Bend getBend1() {
        return _bend1;
    }

    public void setBend2(Bend bend) {
        _bend2 = bend;
    }

    public Bend getBend2() {
        return _bend2;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * Set the distance between the center to the center (C-C).
     * @param cC C-C value in mm.
     */
    public void setCC(double cC) {
        _cc = cC;
    }

    public double getCC() {
        return _cc;
    }

    /**
     * Set the outside to inside (A)  measure.
     * @param extension A value in millimeters.
     */
    public void setExtension(double extension) {
        this.extension = extension;
    }

    public double getExtension() {
        return extension;
    }

    public double getLength() {
        return length;
    }

    public int getDiameter() {
        return diameter;
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public int getImageId(){
        int id = -1;
        Bend b1 = getBend1();
        Bend b2 = getBend2();

        // A drawing is only chosen when both bends are equal; mixed bends or an angle outside 15,
        // 30, 45, 60 and 90 give -1. A null bend 1 throws here.
        if (b1.equals(b2)){
            switch (b1.getAngle()){
                case 15:
                    id = R.drawable.ob_15; break;
                case 30:
                    id = R.drawable.ob_30; break;
                case 45:
                    id = R.drawable.ob_45; break;
                case 60:
                    id = R.drawable.ob_60; break;
                case 90:
                    id = R.drawable.ob_90; break;
                default:
                    id = -1; break;
            }
        } else {
            id = -1;
        }

        return id;
    }

    @Override
    public String getOrderCode(){
        String orderCode;

        // Without a connector a duct is required, since both duct order-code formats read the
        // duct's article code and diameter.
        if (_connector == null){
            if (_bend1 == null){
            // without a bend reference the system hasn't been instantiated properly
                orderCode = "No matching bend";
            } else {
                if (_duct == null){
                    orderCode = "No matching duct";
                } else {
                    // we have a reference to the bend but not the connector
                    orderCode = _bend1.equals(_bend2) ? getOrderCodeSameBends() : getOrderCodeDifferentBends();
                }
            }
        } else {
            if (_bend1 == null){
                orderCode = "No matching bend";
            }
            else{
                // the connector joins the bends, so it is named in place of a duct
                orderCode = _bend1.equals(_bend2) ? String.format("2x%s+1x%s", _bend1.getOrderCode(), _connector.getOrderCode())
                        : String.format("1x%s+1x%s+1x%s", _bend1.getOrderCode(), _bend2.getOrderCode(), _connector.getOrderCode());
            }
        }

        return orderCode;
    }

    private String getOrderCodeSameBends(){
        // The length is truncated, not rounded, so 1234.9 mm is printed as 1234.
        return String.format("2x%s+1x%s-%d-%d", _bend1.getOrderCode(), _duct.getProduct().getArticleCode(), _duct.getDiameter(), (int)getLength());
    }

    private String getOrderCodeDifferentBends(){
        return String.format("1x%s+1x%s+1x%s-%d-%d", _bend1.getOrderCode(), _bend2.getOrderCode(), _duct.getProduct().getArticleCode(), _duct.getDiameter(), (int)getLength());
    }

    /**
     * Calculates the minimum center to center for the specified d and given angle
     * @param d the duct length that you want to calculate the minimum c-c for
     * @return minimal center to center value for the specified bend and duct length
     */
    public static double calcMinCenterToCenter(Bend bend, int d){
        int alpha = bend.getAngle();

        double c1 = Math.cos(Math.toRadians(90 - alpha)) * bend.getLength();
        double Lx = Math.cos(Math.toRadians(90 - alpha)) * d;

        double minCC = Lx + 2*c1;

        return minCC;
    }

    /**
     * Uses the sine of (90 - angle), so at 90 degrees the sine term is zero and only twice the
     * bend length remains.
     */
    public static double calcMinExtension(Bend bend, int d){
        // calculate minimum extension for the combination of bends specified
        double Ex = Math.sin(Math.toRadians(90 - bend.getAngle())) * (bend.getLength() *2 + d);

        double minE = Ex + bend.getLength()*2;

        return minE;
    }

    /**
     * Calculates the length of the middle duct based on the center to center parameter
     * @return double L the length of the middle duct
     */
    public double calcDuctLengthFromCenterToCenter(){
        double cc = getCC();
        double c1 = Math.cos(Math.toRadians(90 - getBend1().getAngle()))* getBend1().getLength();
        // Bend 2 is projected with bend 1's angle, so the result assumes both bends share an
        // angle.
        double c2 = Math.cos(Math.toRadians(90 - getBend1().getAngle()))* getBend2().getLength();
        double Lx;
        if (!getBend1().equals(getBend2())){
            Lx = cc - c2 - c1;
        } else {
            Lx = cc - 2 * c1;
        }
        return Lx / Math.cos(Math.toRadians(90 - getBend1().getAngle()));
    }

    /**
     * Calculates the center from center (c-c) measurement for the specified bends and duct length
     * @return the center from center measurement
     */
    public double calcCenterToCenter(){
        double Lx = Math.cos(Math.toRadians(90 - getBend1().getAngle())) * getLength();
        double c1 = Math.cos(Math.toRadians(90 - getBend1().getAngle())) * getBend1().getLength();
        double c2 = Math.cos(Math.toRadians(90 - getBend1().getAngle()))* getBend2().getLength();

        double cc;
        if (getBend1().equals(getBend2())){
            cc = Lx + 2*c1;
        } else {
            cc = Lx + c1 + c2;
        }
        return cc;
    }

    /**
     * Calculates the extension measurement (flanga-till-flanga) for the specified bends and
     * duct length
     * @return the extension measurement
     */
    public double calcExtension(){
        double L = calcDuctLengthFromCenterToCenter();
        double Ex = Math.sin(Math.toRadians(90 - getBend1().getAngle())) * (getBend1().getLength() * 2 + L);

        double E = Ex + getBend1().getLength() * 2;
        // For different bends only one bend length is added after the projection, unlike the
        // twice-bend-length of the equal case.
        if (!getBend1().equals(getBend2())){
            Ex = Math.sin(Math.toRadians(90 - getBend1().getAngle())) * (getBend1().getLength() + L + getBend2().getLength());
            E = Ex + getBend1().getLength();
        }
        return E;
    }

    /**
     * Calculates the length (L) of the duct from the extension measurement.
     * @return the length L
     */
    public double calcLengthFromExtension(){
        double e = getExtension();
        double Ex = e - getBend1().getLength() * 2;
        double L = Ex / Math.sin(Math.toRadians(90 - getBend1().getAngle())) - getBend1().getLength() * 2;

        if (!getBend1().equals(getBend2())){
            Ex = e - getBend1().getLength();
            L = Ex / Math.sin(Math.toRadians(90 - getBend1().getAngle())) - getBend1().getLength() - getBend2().getLength();
        }
        return L;
    }
}
