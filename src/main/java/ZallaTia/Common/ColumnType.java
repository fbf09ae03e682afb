package ZallaTia.Common;

/**
 * Rodzaj kolumny listy: sposób wyświetlania i filtrowania jej wartości.
 */
public enum ColumnType {
    Text,
    Number,
    Date,
    CheckBox,
    TriStateButton,
    ChooseFromTheList,
    Image,
    ProgressBar,
    ImageButton,
    Email,
    WebAddress,
    Identifier
}
