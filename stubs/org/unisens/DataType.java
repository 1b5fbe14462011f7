// Stand-in for the Unisens library (org.unisens), which no registry here serves: the sample types of a values entry.
package org.unisens;

public enum DataType {
    INT16, INT32, FLOAT, DOUBLE
}
