/*
 * Converts between strings and typed object fields by reflection, choosing the conversion from the
 * field's declared type. setValueToFiled parses the string into that type and writes it.
 * getValueFromField reads the field with the getter that matches a similar set of type checks.
 * Both make the field accessible first, so private fields can be handled.
 */
package com.brisania.xutils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FieldUtils {
    /**
     * A numeric parse failure throws NumberFormatException. A char field takes the first
     * character, and an empty value throws StringIndexOutOfBoundsException. A Date that does not
     * match "yyyy-MM-dd HH:mm:ss" is logged and the field is left unchanged. Only the Boolean
     * wrapper is handled, and anything but "true" in any case gives false; fields of other types,
     * including primitive boolean, are left untouched.
     */
    public static void setValueToFiled(Field field,Object obj,String value) throws IllegalArgumentException, IllegalAccessException{
        field.setAccessible(true);
        Class<?> classzz=field.getType();
        if (Integer.TYPE==classzz||Integer.class.equals(classzz)) {
            Integer i = Integer.parseInt(value);
            field.set(obj, i);
        }else if (String.class.equals(classzz)) {
            field.set(obj, value);
        }else if (Long.TYPE==classzz||Long.class.equals(classzz)) {
            Long v2 = Long.parseLong(value);
            field.set(obj, v2);
        }else if (Float.TYPE==classzz||Float.class.equals(classzz)) {
            Float v3 = Float.parseFloat(value);
            field.set(obj, v3);
        }else if (Short.TYPE==classzz||Short.class.equals(classzz)) {
            Short v4 = Short.parseShort(value);
            field.set(obj, v4);
        }else if (Double.TYPE==classzz||Double.class.equals(classzz)) {
            Double v5 = Double.parseDouble(value);
            field.set(obj, v5);
        }else if (Character.TYPE==classzz) {
            Character c = value.charAt(0);
            field.set(obj, c);
        }else if (Date.class.equals(classzz)) {
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = sdf.parse(value);
                field.set(obj, d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (Boolean.class.equals(classzz)) {
            field.set(obj, Boolean.parseBoolean(String.valueOf(value)));
        }
        
    }
    /**
     * Branches on the same declared types as setValueToFiled, but for Short, Long, Float, Double,
     * Character and Boolean only the wrapper class matches, while Integer matches both int and
     * Integer.
     */
    public static void getValueFromField(Field field,Object obj) throws IllegalArgumentException, IllegalAccessException{
        field.setAccessible(true);
        Class<?> classzz=field.getType();
        if (Integer.TYPE==classzz||Integer.class.equals(classzz)) {
            int i=field.getInt(obj);
        }else if (String.class.equals(classzz)) {
            String str=String.valueOf(field.get(obj));
        } else if (Short.class.equals(classzz)) {
            
            short s=field.getShort(obj);
        } else if (Long.class.equals(classzz)) {
            long l=field.getLong(obj);
        } else if (Float.class.equals(classzz)) {
           float f=field.getFloat(obj);
        } else if (Double.class.equals(classzz)) {
           double d=field.getDouble(obj);
        } else if (Character.class.equals(classzz)) {
            char ch=field.getChar(obj);
        } else if (Date.class.equals(classzz)) {
            String str=String.valueOf(field.get(obj));
        } else if (Boolean.class.equals(classzz)) {
            boolean result= field.getBoolean(obj);
        }
    }
}
