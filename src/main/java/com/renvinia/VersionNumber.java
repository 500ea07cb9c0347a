/*
 * Parses a version string into three integer parts (major, minor and build) and prints them back
 * in dotted form. The constructor strips every character other than digits and dots, splits on
 * dots and parses at most the first three pieces. A piece that is missing, empty or fails to parse
 * leaves its field at 0.
 */
package com.renvinia;

public class VersionNumber {

    private int mMajorVersion = 0;
    private int mMinorVersion = 0;
    private int mBuildNumber = 0;

    //--------------------------------------------------------------------------------------------

    public VersionNumber(String aVersionString) {
        // For example, "v11.1.3-beta" becomes "11.1.3" and splits into ["11","1","3"]; "1..2"
        // gives an empty minor piece, which stays 0.
        String[] split = onlyDecimals(aVersionString).split("\\.");

        // An empty result still splits into one empty piece, so parseInt throws, the exception is
        // caught and major stays 0; a value too large for int fails the same way.
        if(split.length >= 1) {
            try {
                mMajorVersion = Integer.parseInt(split[0]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if(split.length >= 2) {
            try {
                mMinorVersion = Integer.parseInt(split[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if(split.length >= 3) {
            try {
                mBuildNumber = Integer.parseInt(split[2]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    //--------------------------------------------------------------------------------------------

    private static String onlyDecimals(String str) {
        // Keeps only '0' to '9' and '.', in their original order; a null argument throws
        // NullPointerException here.
        final StringBuilder retval = new StringBuilder(str.length());

        for (int i = 0; i < str.length(); i++) {
            char t = str.charAt(i);

            if ((t >= '0' && t <= '9') || t == '.') {
                retval.append(t);
            }
        }

        return retval.toString();
    }

    /**
     * "major.minor.build", such as "11.1.3"; a part that was missing or did not parse reads 0.
     */
    @Override
    public String toString() {
        return mMajorVersion + "." + mMinorVersion + "." + mBuildNumber;
    }

    private VersionNumber() {}
}
