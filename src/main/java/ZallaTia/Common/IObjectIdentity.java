package ZallaTia.Common;

import java.util.UUID;

/**
 * Obiekt o unikalnym identyfikatorze.
 */
public interface IObjectIdentity {
    UUID getObjectId();
}
