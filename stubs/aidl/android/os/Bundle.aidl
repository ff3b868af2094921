// The framework's Bundle, declared for the aidl tool (no framework.aidl ships with Debian's aidl).
package android.os;

parcelable Bundle;
