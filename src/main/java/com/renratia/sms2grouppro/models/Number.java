/*
 * Serializable pair of an id and a number string, held in lists by ContactsEntity.
 */
package com.renratia.sms2grouppro.models;

import java.io.Serializable;

public class Number implements Serializable {
    public String number;
    public long id;

    public Number(long id, String number) {
        this.id = id;
        this.number = number;
    }
}
