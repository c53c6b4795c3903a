/* Stand-in for the Fast Android Networking library, which no registry reachable here serves. */
package com.androidnetworking.common;

public enum ConnectionQuality {
    POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN
}
