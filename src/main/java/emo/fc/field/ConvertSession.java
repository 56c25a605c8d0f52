package emo.fc.field;

/**
 * State of one conversion run that FieldCodeConverter keeps while it converts.
 */
public class ConvertSession {
}
