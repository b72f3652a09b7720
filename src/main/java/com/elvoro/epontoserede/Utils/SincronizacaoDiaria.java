/*
 * Decides when the app should run its daily sync, its offline sync and its version check, using
 * timestamps and flags kept in a private SharedPreferences file named after this class. The daily
 * slot is stored as "yyyy-MM-dd HH:mm:ss" text. The first check seeds it one hour ahead. Once the
 * slot has passed while a user is logged in, it moves to tomorrow's date at three hours before the
 * entry time of the next working day in the schedule from HorarioDeTrabalhoDAO.getFirst(). The
 * offline flag is an "S"/"N" string that isSincronizarOffLine clears after reporting it, and the
 * version check stores the time of its last true answer as a long.
 */
package com.elvoro.epontoserede.Utils;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.elvoro.epontoserede.DAO.HorarioDeTrabalhoDAO;
import com.elvoro.epontoserede.Model.HorarioDeTrabalhoModel;
import com.elvoro.epontoserede.Model.PessoaModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SincronizacaoDiaria {

    private Context mContext;

    /**
     * Same text as Constantes.SINCRONIZACAO_DIARIA and SINCRONIZACAO_OFFLINE. Changing one copy
     * alone splits the preference key.
     */
    private static final String SINCRONIZACAO_DIARIA = "SincronizacaoDiaria";
    private static final String SINCRONIZACAO_OFFLINE = "SincronizacaoOffLine";

    /**
     * Values of the offline flag. Any stored value other than "S" reads as off.
     */
    private static final String SIM = "S";
    private static final String NAO = "N";

    public SincronizacaoDiaria(Context context) {
        mContext = context;
    }

    /**
     * Returns true when a daily sync is due and writes the next slot as it does so. With no slot
     * stored, it seeds one an hour from now and returns true. With a past slot and a logged-in
     * user, it schedules the next slot and returns true. With a past slot and no user, it pushes
     * the slot an hour ahead and returns false. With a future slot, it writes nothing and returns
     * false.
     */
    public boolean getSincronizacaoDiaria() {

        boolean resultado = false;

        // getSimpleName gives "SincronizacaoDiaria", so renaming the class moves every value here
        // to a new, empty preferences file.
        String APP_SHARED_PREFS = SincronizacaoDiaria.class.getSimpleName();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate;
        Date startDate = null;
        double elapsedMillis;

        SharedPreferences settings = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        String sincronizacaoDiaria = settings.getString(SINCRONIZACAO_DIARIA, null);

        if (sincronizacaoDiaria == null) {

            appInicializarSincronizacaoDiaria(settings);
            resultado = true;

        } else {

            UserLogged userLogged = new UserLogged(mContext);
            PessoaModel mPessoaModel = userLogged.getPessoa();

            try {
                // If the stored text does not match the pattern, startDate stays null and the
                // subtraction below throws NullPointerException.
                startDate = formatter.parse(sincronizacaoDiaria);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            endDate = new Date();
            // Any positive value means the stored time is already past.
            elapsedMillis = endDate.getTime() - startDate.getTime();

            // Example: a slot stored for 05:00 today and checked at 05:01 gives about 60000 ms, so
            // the sync is due. Checked at 04:59, the value is negative and nothing changes.
            if (elapsedMillis > 0) {

                // Without a user, the slot is pushed one hour forward but resultado stays false,
                // so the sync waits at least another hour.
                if (mPessoaModel == null) {
                    appInicializarSincronizacaoDiaria(settings);
                }

                if (mPessoaModel != null) {

                    HorarioDeTrabalhoDAO horarioDeTrabalhoDAO = new HorarioDeTrabalhoDAO(mContext);
                    HorarioDeTrabalhoModel horarioDeTrabalhoModel = horarioDeTrabalhoDAO.getFirst();

                    Calendar calendar = Calendar.getInstance();
                    int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

                    Date horarioEntrada = new Date();

                    // Any exception, including one from a null schedule, is swallowed and
                    // horarioEntrada keeps the current time. The slot then falls three hours
                    // before the current time of day.
                    try {
                        horarioEntrada = getHourOfHorarioTrabalho(weekDay, horarioDeTrabalhoModel);
                    } catch (Exception ex) {

                    }

                    calendar.setTime(horarioEntrada);
                    // Only the time of day is used below, so any day change from subtracting hours
                    // is dropped. Entry 08:00 gives 05:00, and entry 01:30 gives 22:30, still on
                    // tomorrow's date.
                    calendar.add(Calendar.HOUR, -3);

                    SharedPreferences.Editor editor = settings.edit();
                    Calendar c = Calendar.getInstance();
                    // The date part always comes from tomorrow, whatever day
                    // getHourOfHorarioTrabalho settled on. For example, run on a Friday with
                    // Monday as the next working day, the slot is Saturday at Monday's entry time
                    // minus three hours.
                    c.add(Calendar.DATE, 1);
                    String newTime = (new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())
                            + (new SimpleDateFormat(" HH:mm:ss").format(calendar.getTime())));

                    editor.putString(SINCRONIZACAO_DIARIA, newTime);
                    // commit writes synchronously, so the next read in this process sees the new
                    // slot.
                    editor.commit();

                    resultado = true;

                }

            }

        }

        return resultado;

    }

    /**
     * Schedules the next slot the same way as the logged-in branch above, but without checking
     * whether the current slot is due. With no user it writes nothing.
     */
    public void setSincronizacaoDiaria() {

        String APP_SHARED_PREFS = SincronizacaoDiaria.class.getSimpleName();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SharedPreferences settings = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        String sincronizacaoDiaria = settings.getString(SINCRONIZACAO_DIARIA, null);

        UserLogged userLogged = new UserLogged(mContext);
        PessoaModel mPessoaModel = userLogged.getPessoa();

        if (mPessoaModel != null) {

            HorarioDeTrabalhoDAO horarioDeTrabalhoDAO = new HorarioDeTrabalhoDAO(mContext);
            HorarioDeTrabalhoModel horarioDeTrabalhoModel = horarioDeTrabalhoDAO.getFirst();

            Calendar calendar = Calendar.getInstance();
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

            Date horarioEntrada = new Date();

            try {
                horarioEntrada = getHourOfHorarioTrabalho(weekDay, horarioDeTrabalhoModel);
            } catch (Exception ex) {

            }

            calendar.setTime(horarioEntrada);
            calendar.add(Calendar.HOUR, -3);

            SharedPreferences.Editor editor = settings.edit();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1);
            String newTime = (new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())
                    + (new SimpleDateFormat(" HH:mm:ss").format(calendar.getTime())));

            editor.putString(SINCRONIZACAO_DIARIA, newTime);
            editor.commit();

        }

    }

    /**
     * Seeds the slot at the current time plus one hour, in the full date-time pattern that
     * getSincronizacaoDiaria parses.
     */
    private void appInicializarSincronizacaoDiaria(SharedPreferences settings) {

        SharedPreferences.Editor editor = settings.edit();
        Date date = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR, 1);

        String newTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
        editor.putString(SINCRONIZACAO_DIARIA, newTime);
        editor.commit();

    }

    // Horário de entrada do próximo dia com expediente
    private Date getHourOfHorarioTrabalho(int weekDay, HorarioDeTrabalhoModel horarioDeTrabalhoModel) {

        // Callers format only the time of day of the result, so its date part does not matter to
        // them.
        Date horarioEntrada;

        Date dataEntrada1Turno = null;
        Date dataSaida1Turno = null;
        Date dataEntrada2Turno = null;
        Date dataSaida2Turno = null;

        // Starts from the day after weekDay, wrapping Saturday (7) to Sunday (1), and each
        // recursive call advances one more day. Example: called on Friday with only Monday
        // scheduled, Saturday and Sunday are days off, and the Monday entry time is returned after
        // two recursive calls.
        weekDay = weekDay == Calendar.SATURDAY ? Calendar.SUNDAY : weekDay + 1;

        switch (weekDay) {
            case Calendar.SUNDAY: {

                dataEntrada1Turno = horarioDeTrabalhoModel.getDomManhaEntrada();
                dataSaida1Turno = horarioDeTrabalhoModel.getDomManhaSaida();
                dataEntrada2Turno = horarioDeTrabalhoModel.getDomTardeEntrada();
                dataSaida2Turno = horarioDeTrabalhoModel.getDomTardeSaida();

                break;
            }
            case Calendar.MONDAY: {

                dataEntrada1Turno = horarioDeTrabalhoModel.getSegManhaEntrada();
                dataSaida1Turno = horarioDeTrabalhoModel.getSegManhaSaida();
                dataEntrada2Turno = horarioDeTrabalhoModel.getSegTardeEntrada();
                dataSaida2Turno = horarioDeTrabalhoModel.getSegTardeSaida();

                break;
            }
            case Calendar.TUESDAY: {
                dataEntrada1Turno = horarioDeTrabalhoModel.getTerManhaEntrada();
                dataSaida1Turno = horarioDeTrabalhoModel.getTerManhaSaida();
                dataEntrada2Turno = horarioDeTrabalhoModel.getTerTardeEntrada();
                dataSaida2Turno = horarioDeTrabalhoModel.getTerTardeSaida();

                break;
            }
            case Calendar.WEDNESDAY: {
                dataEntrada1Turno = horarioDeTrabalhoModel.getQuaManhaEntrada();
                dataSaida1Turno = horarioDeTrabalhoModel.getQuaManhaSaida();
                dataEntrada2Turno = horarioDeTrabalhoModel.getQuaTardeEntrada();
                dataSaida2Turno = horarioDeTrabalhoModel.getQuaTardeSaida();

                break;
            }
            case Calendar.THURSDAY: {
                dataEntrada1Turno = horarioDeTrabalhoModel.getQuiManhaEntrada();
                dataSaida1Turno = horarioDeTrabalhoModel.getQuiManhaSaida();
                dataEntrada2Turno = horarioDeTrabalhoModel.getQuiTardeEntrada();
                dataSaida2Turno = horarioDeTrabalhoModel.getQuiTardeSaida();

                break;
            }
            case Calendar.FRIDAY: {

                dataEntrada1Turno = horarioDeTrabalhoModel.getSexManhaEntrada();
                dataSaida1Turno = horarioDeTrabalhoModel.getSexManhaSaida();
                dataEntrada2Turno = horarioDeTrabalhoModel.getSexTardeEntrada();
                dataSaida2Turno = horarioDeTrabalhoModel.getSexTardeSaida();

                break;
            }
            case Calendar.SATURDAY: {

                dataEntrada1Turno = horarioDeTrabalhoModel.getSabManhaEntrada();
                dataSaida1Turno = horarioDeTrabalhoModel.getSabManhaSaida();
                dataEntrada2Turno = horarioDeTrabalhoModel.getSabTardeEntrada();
                dataSaida2Turno = horarioDeTrabalhoModel.getSabTardeSaida();

                break;
            }
            // Not reached for the values 1 to 7 that DAY_OF_WEEK and the wrap above produce.
            default:
                break;

        }

        // A day with any time missing, or with all four at 00:00 in the default time zone, counts
        // as a day off, and the search moves on to the next day. Back at today, after a whole week
        // of days off, it stops with the current time.
        if (dataEntrada1Turno != null && dataSaida1Turno != null && dataEntrada2Turno != null && dataSaida2Turno != null) {

            String inTimeEntrada1Turno;
            String inTimeSaida1Turno;
            String inTimeEntrada2Turno;
            String inTimeSaida2Turno;

            // HH:mm renders in the device's default time zone, so "00:00" means local midnight for
            // each stored Date.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            inTimeEntrada1Turno = sdf.format(dataEntrada1Turno);
            inTimeSaida1Turno = sdf.format(dataSaida1Turno);
            inTimeEntrada2Turno = sdf.format(dataEntrada2Turno);
            inTimeSaida2Turno = sdf.format(dataSaida2Turno);

            if (inTimeEntrada1Turno.equals("00:00") && inTimeSaida1Turno.equals("00:00")
                    && inTimeEntrada2Turno.equals("00:00") && inTimeSaida2Turno.equals("00:00")) {

                horarioEntrada = weekDay == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) ? new Date()
                        : getHourOfHorarioTrabalho(weekDay, horarioDeTrabalhoModel);

            } else {

                // Uses the morning entry unless it reads 00:00, and otherwise the afternoon entry,
                // even if that is also 00:00. For example, morning 00:00 to 00:00 and afternoon
                // 13:00 to 18:00 gives 13:00.
                if (!inTimeEntrada1Turno.equals("00:00")) {
                    horarioEntrada = dataEntrada1Turno;
                } else {
                    horarioEntrada = dataEntrada2Turno;
                }

            }

        } else {
            horarioEntrada = weekDay == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) ? new Date()
                    : getHourOfHorarioTrabalho(weekDay, horarioDeTrabalhoModel);
        }

        return horarioEntrada;

    }

    /**
     * Both branches write "S", so the call always turns the offline flag on, whatever was stored.
     */
    public void AddSincronizarOffLine(){

        String APP_SHARED_PREFS = SincronizacaoDiaria.class.getSimpleName();
        SharedPreferences settings = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        String sincronisacaoOffLine = settings.getString(SINCRONIZACAO_OFFLINE, null);

        if(sincronisacaoOffLine==null){
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SINCRONIZACAO_OFFLINE, SIM);
            editor.commit();
        }else{
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SINCRONIZACAO_OFFLINE, SIM);
            editor.commit();
        }

    }

    /**
     * Reports the offline flag once and then clears it. With no value, it returns true and stores
     * "S", so the next call also returns true. With "S", it returns true and stores "N". With
     * anything else, it returns false and writes nothing until AddSincronizarOffLine sets "S"
     * again.
     */
    public boolean isSincronizarOffLine() {

        boolean resultado;
        String APP_SHARED_PREFS = SincronizacaoDiaria.class.getSimpleName();
        SharedPreferences settings = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        String sincronisacaoOffLine = settings.getString(SINCRONIZACAO_OFFLINE, null);

        if(sincronisacaoOffLine==null){
            resultado=true;
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SINCRONIZACAO_OFFLINE, SIM);
            editor.commit();
        }else if(sincronisacaoOffLine.equals(SIM)){
            resultado=true;
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SINCRONIZACAO_OFFLINE, NAO);
            editor.commit();
        }else{
            resultado=false;
        }

        return resultado;

    }

    /**
     * Returns true at most once per AlarmManager.INTERVAL_DAY (24 hours in milliseconds) and
     * records the time of that answer. The default 0 makes the first call true. With a stamp at
     * 10:00, a call at 09:59 the next day returns false and one at 10:01 returns true.
     */
    public boolean isCheckUpdateVersion() {

        boolean resultado = false;
        String APP_SHARED_PREFS = SincronizacaoDiaria.class.getSimpleName();

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        long existingTime = sharedPreferences.getLong(Constantes.CHECK_VERSION_UPDATE, 0);

        if ((existingTime + AlarmManager.INTERVAL_DAY) < System.currentTimeMillis()) {

            long newtime = System.currentTimeMillis();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(Constantes.CHECK_VERSION_UPDATE, newtime);
            editor.commit();

            resultado = true;
        }

        return resultado;

    }

}
