/*
 * A plain holder that pairs a numeric size with its unit label.
 */
package cn.garralin.easyfilemanager.model;

public class SizeInfo {
    public String unit;
    public float size;
}
