/*
 * Extends V4Career with two boolean flags and an int, is_can_pay, so one object carries both the
 * shared career fields and these extra values.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

public class V41Career extends V4Career implements Serializable {
	private boolean is_classed;
    private boolean is_payed;
    private int is_can_pay;

    /**
     * The boolean getters keep the field names is_classed() and is_payed(), while the int uses
     * getIs_can_pay(); any caller must use these exact names.
     */
    public boolean is_classed() {
        return is_classed;
    }

    public void setIs_classed(boolean is_classed) {
        this.is_classed = is_classed;
    }

    public boolean is_payed() {
        return is_payed;
    }

    public void setIs_payed(boolean is_payed) {
        this.is_payed = is_payed;
    }

    public int getIs_can_pay() {
        return is_can_pay;
    }

    public void setIs_can_pay(int is_can_pay) {
        this.is_can_pay = is_can_pay;
    }
}
