/*
 * Empty model class with no fields or methods.
 */
package com.syneno.model;

public class ImageInfo {
}
