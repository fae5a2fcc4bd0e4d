/*
 * Holds one technical variant of a configuration, with flow pattern, duct connection, system type,
 * laminar and adjustment settings as text, together with its sound curves. The SAX handlers write
 * the public fields directly, and the getters return them unchanged.
 */
package com.valreria.venttools.model;

import java.util.List;

public class TechConfiguration {
    public String FlowPattern;
    public String DuctConnection;
    public String SystemType;
    public String Laminar;
    public String Adjustment;
    public List<Curve> Curves;

    public TechConfiguration(String flowPattern, String ductConnection, String systemType, String laminar, String adjustment, List<Curve> curves) {
        this.FlowPattern = flowPattern;
        this.DuctConnection = ductConnection;
        this.SystemType = systemType;
        this.Laminar = laminar;
        this.Adjustment = adjustment;
        this.Curves = curves;
    }

    /**
     * Leaves every field null; the SAX handlers fill them afterwards.
     */
    public TechConfiguration() {
    }

    public String getFlowPattern() {
        return FlowPattern;
    }
    public String getDuctConnection() {
        return DuctConnection;
    }
    public String getSystemType() {
        return SystemType;
    }
    public String getLaminar() {
        return Laminar;
    }
    public String getAdjustment() {
        return Adjustment;
    }
    public List<Curve> getCurves() {
        return Curves;
    }

    @Override
    public String toString() {
        // Calls toString on Curves, so Curves must be set first; each setting goes on its own
        // tab-indented line.
        return "TechConfig: [" + "\n\t" +
                "flowPattern=" + FlowPattern + ",\n\t" +
                "ductConnection=" + DuctConnection + ",\n\t" +
                "systemType=" + SystemType + ",\n\t" +
                "Laminar=" + Laminar + ",\n\t" +
                "Adjustment=" + Adjustment + ",\n\t" +
                Curves.toString() +
                "\n]";
    }
}
