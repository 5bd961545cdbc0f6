/*
 * Exposes one app-scoped permission name as a string constant.
 */
package com.evnofen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evnofen.permission.C2D_MESSAGE";
    } 
}
