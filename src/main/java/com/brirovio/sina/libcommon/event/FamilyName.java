/*
 * Carries one name string, set when constructed and read back through getName.
 */
package com.brirovio.sina.libcommon.event;

public class FamilyName{
    String name;
    public FamilyName(String name){
        this.name = name;
    }
    public String getName(){
        return name;
    }
}
