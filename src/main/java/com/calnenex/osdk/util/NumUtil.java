package com.calnenex.osdk.util;

/** Tolerant number parsing: EcgUtil's parseInt and parseLong (0 for what doesn't parse). */
public class NumUtil extends EcgUtil {
}
