/*
 * Package-private pair of a float size value and its suffix text.
 */
package com.fenbebex.boost.clean.model;

class StorageSize
{
    public float value;
    public String suffix;
}
