/*
 * Holds three waveform settings, DR, G and NB, as raw ints behind plain accessors with no
 * validation.
 */
package com.fenlalix.benegearble.benegear.bean;

public class WaveformParam {
    private int DR;//前两位表示采集密度   后四位表示相关系数
    private int G;//增益
    private int NB;//小数点几位数字转浮点型  10小数点一位  100小数点两位
    public int getDR() {
        return DR;
    }

    public void setDR(int DR) {
        this.DR = DR;
    }

    public int getG() {
        return G;
    }

    public void setG(int g) {
        G = g;
    }

    public int getNB() {
        return NB;
    }

    public void setNB(int NB) {
        this.NB = NB;
    }

    /**
     * Prints the raw stored ints; the NB decimal scaling is not applied here.
     */
    @Override
    public String toString() {
        return "WaveformParam{" +
                "DR=" + DR +
                ", G=" + G +
                ",NB=" + NB +
                '}';
    }
}
