/*
 * Declares a public class with no fields, methods or explicit constructors.
 */
package com.valbedor.file.packages;

public class MedListener {
}
