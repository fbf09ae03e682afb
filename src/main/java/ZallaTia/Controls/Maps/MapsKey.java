/*
 * Holds the maps key string as a package-private constant.
 */
package ZallaTia.Controls.Maps;

class MapsKey {
    static final String MapKey ="YOUR_MAPS_API_KEY";
}
