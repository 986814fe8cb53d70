/*
 * Holds an int id and a string of local data; only the string has a getter and setter.
 */
package com.brisania.auth.data;

public class SqlData{
    int id;
    String localData;

    public String getLocalData() {
        return localData;
    }

    public void setLocalData(String localData) {
        this.localData = localData;
    }
}
