package com.lanteren.xs.android.stdlib.itemformats.chronosheet.medilist;

/**
 * One medication of the MediListItem: name, dose, form (MediListItem.MEDI_LIST_TYPE_*) and the
 * amount taken (quarters for pills). Stored as JSON with Gson.
 */
public class Drug {
    private String name;
    private String dose;
    private int type;
    private int taken;

    public Drug(String name, String dose, int type, int taken) {
        this.name = name;
        this.dose = dose;
        this.type = type;
        this.taken = taken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTaken() {
        return taken;
    }

    public void setTaken(int taken) {
        this.taken = taken;
    }
}
