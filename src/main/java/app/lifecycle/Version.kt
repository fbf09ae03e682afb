/*
 * Holds a version as major, minor, a patch string and a build number, and lets it be ordered,
 * printed and sent through an Android Parcel. Ordering compares major, then minor, then the number
 * SdkVersionFactory.parse derives from patch. Equality and hashing use major, minor and the patch
 * text, and build takes part in neither. writeToParcel and CREATOR must handle the four fields in
 * the same order.
 */
package app.lifecycle

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.math.sign

class Version(
    val major: Int,
    val minor: Int,
    val patch: String,
    val build: Int
) : Comparable<Version>, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Version> = object : Parcelable.Creator<Version> {
            // Reads the fields in the order writeToParcel writes them, and a null patch string
            // becomes empty.
            override fun createFromParcel(source: Parcel) = Version(
                source.readInt(),
                source.readInt(),
                source.readString() ?: "",
                source.readInt()
            )
            override fun newArray(size: Int) = arrayOfNulls<Version>(size)
        }
    }

    /**
     * Parsed once on first read, with no locking, and used only by compareTo.
     */
    val patchNumber by lazy(NONE) { SdkVersionFactory.parse(patch) }

    /**
     * Leaves out the patch when it is blank: Version(1, 2, "", 0) prints 1.2 and Version(1, 2,
     * "3", 0) prints 1.2.3.
     */
    val label by lazy(NONE) {
        if (patch.isNotBlank()) "$major.$minor.$patch"
        else "$major.$minor"
    }

    override fun compareTo(other: Version): Int {
        // sign turns each difference into -1, 0 or 1.
        val majorSign = (major - other.major).sign
        if (majorSign != 0) return majorSign
        val minorSign = (minor - other.minor).sign
        if (minorSign != 0) return minorSign
        // Ties on major and minor are settled by the parsed patch numbers, not by the patch text.
        return (patchNumber - other.patchNumber).sign
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Version) return false
        if (other === this) return true
        return major == other.major && minor == other.minor && patch == other.patch
    }

    override fun hashCode() = Objects.hash(major, minor, patch)

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(major)
        parcel.writeInt(minor)
        parcel.writeString(patch)
        parcel.writeInt(build)
    }

    override fun toString(): String = label

    /**
     * Each argument that is given is a minimum width to zero-pad that part to, and null keeps the
     * part as it is; for patch "7", major 1 and minor 2, format(2, 2, 3) gives 01.02.007.
     */
    fun format(major: Int? = null, minor: Int? = null, patch: Int? = null): String {
        val m = this.major.toString()
            .run { if (major == null) this else padStart(major, '0') }
        val n = this.minor.toString()
            .run { if (minor == null) this else padStart(minor, '0') }
        // Text before "-" must be an integer when a patch width is given, or toInt throws; "007"
        // becomes "7".
        val number by lazy(NONE) { this.patch.substringBefore("-").toInt().toString() }
        // Without a patch width the patch is kept as written
        val p = if (patch == null) this.patch else {
            // Any text after the first "-" is added back unpadded, so patch "7-rc" with width 3
            // gives "007-rc".
            number.padStart(patch, '0')
                .plus(
                    this.patch.substringAfter("-", "")
                        .takeIf { it.isNotBlank() }
                        ?.let { "-$it" }
                        ?: ""
                )
        }
        // Unlike label, this always writes the patch part and the dot before it.
        return "$m.$n.$p"
    }
}
