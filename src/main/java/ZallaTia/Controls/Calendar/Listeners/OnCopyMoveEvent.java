package ZallaTia.Controls.Calendar.Listeners;

/**
 * Skopiowanie lub przeniesienie zdarzeń do wybranego dnia kalendarza.
 */
public interface OnCopyMoveEvent
{
    void copyMoveEvent();
}
