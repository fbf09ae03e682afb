package ZallaTia.Common.Layout;

/**
 * Dane układu, z którymi komponent umieszcza swoją kontrolkę w kontenerze okna.
 */
public class LayoutData {
}
