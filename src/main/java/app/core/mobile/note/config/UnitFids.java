/*
 * Unit ids (fid) that stand for no real unit: a personal account, the default and the public unit.
 */
package app.core.mobile.note.config;

public class UnitFids {
    public static final String PERSONAL_FID = "0";
    public static final String DEFAULT_FID = "-1";
    public static final String PUBLIC_FID = "1";
}
