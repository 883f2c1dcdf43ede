/*
 * Holds two strings, X and Y, with plain accessors and a toString that prints both.
 */
package net.caltador.lz_hzz.databean.beanjson;

public class NearPointJson extends BaseJson{


    private String X;

    private String Y;

    public String getX() {
        return X;
    }

    public void setX(String x) {
        X = x;
    }

    public String getY() {
        return Y;
    }

    public void setY(String y) {
        Y = y;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so X="1" with Y unset prints as
        // NearPointJson{X='1', Y='null'}.
        return "NearPointJson{" +
                "X='" + X + '\'' +
                ", Y='" + Y + '\'' +
                '}';
    }
}
