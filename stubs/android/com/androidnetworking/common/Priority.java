// Small replacement for the Fast Android Networking library: request priority (accepted, not used for ordering).
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
