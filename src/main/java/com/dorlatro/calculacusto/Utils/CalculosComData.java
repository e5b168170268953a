package com.dorlatro.calculacusto.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date arithmetic on dd/MM/yyyy text, the format Util.dataHoje produces.
 */
public abstract class CalculosComData {

    /**
     * Whole days from dataInicial to dataFinal, e.g. "01/03/2024" to "08/03/2024" gives 7; text
     * that is not a date gives 0.
     */
    public static int getDaysOfInterval(String dataInicial, String dataFinal) {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date inicio = formato.parse(dataInicial);
            Date fim = formato.parse(dataFinal);
            // Rounded, so a daylight-saving hour between the two dates does not cost a day.
            return (int) Math.round((fim.getTime() - inicio.getTime()) / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
