/*
 * Declares an empty CutoutUtils class with no members or behaviour.
 */
package com.syneno.utils

class CutoutUtils
