/*
 * Immutable description of one available update: version, download location, optional SHA-256 and
 * byte size, and release notes. DownloadTask reads these fields to name the files, fetch the
 * package and verify it. equals, hashCode and toString each cover all six fields, so two instances
 * are equal only when every field matches.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

/**
 * Describes an available update package.
 */
public final class UpdateInfo {
    public final int versionCode;
    public final String versionName;
    public final String downloadUrl;
    /**
     * Hex SHA-256 of the package. An empty string makes DownloadTask skip the hash check. It is
     * the only reference field the constructor does not null-check, and hashCode maps null to 0.
     */
    public final String expectedSha256;
    /**
     * A value of 0 or less means unknown. Otherwise DownloadTask uses it as the fallback progress
     * total and requires the downloaded length to match it exactly.
     */
    public final long expectedBytes;
    public final String releaseNotes;

    public UpdateInfo(int versionCode, String versionName, String downloadUrl, String expectedSha256, long expectedBytes, String releaseNotes) {
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        Intrinsics.checkNotNullParameter(downloadUrl, "downloadUrl");
        Intrinsics.checkNotNullParameter(releaseNotes, "releaseNotes");
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
        this.expectedSha256 = expectedSha256;
        this.expectedBytes = expectedBytes;
        this.releaseNotes = releaseNotes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateInfo)) {
            return false;
        }
        UpdateInfo other = (UpdateInfo) o;
        if (versionCode != other.versionCode) {
            return false;
        }
        // areEqual is null-safe, which matters here only for expectedSha256, the one field that
        // may be null.
        if (!Intrinsics.areEqual(versionName, other.versionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(downloadUrl, other.downloadUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(expectedSha256, other.expectedSha256)) {
            return false;
        }
        if (expectedBytes != other.expectedBytes) {
            return false;
        }
        if (!Intrinsics.areEqual(releaseNotes, other.releaseNotes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step adds the next field's hash and multiplies by 31, so field order matters. For
        // example, versionCode 3 starts the result at 93. Equal objects always produce equal
        // hashes because the same fields are used as in equals.
        int result = Integer.hashCode(versionCode) * 31;
        result = (versionName.hashCode() + result) * 31;
        result = (downloadUrl.hashCode() + result) * 31;
        result = ((expectedSha256 == null ? 0 : expectedSha256.hashCode()) + result) * 31;
        result = (Long.hashCode(expectedBytes) + result) * 31;
        return releaseNotes.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "UpdateInfo(versionCode=" + versionCode + ", versionName=" + versionName + ", downloadUrl=" + downloadUrl
                + ", expectedSha256=" + expectedSha256 + ", expectedBytes=" + expectedBytes + ", releaseNotes="
                + releaseNotes + ")";
    }
}
