/*
 * Gathers fixed values used across the app: ints, short text codes for statuses, record types,
 * profiles and outcomes, key names, and file and folder names, plus the TipoSincronizacao enum.
 */
package com.elvoro.epontoserede.Utils;

public class Constantes {

    public static final int EPONTO_EMPRESA_SEREDE = 21;
    /**
     * Equals the HTTP 200 OK status code.
     */
    public static final int RESPONSE_CODE_OK = 200;
    /**
     * Text used as a preferences name. SincronizacaoDiaria does not use it and names its own file
     * after its class.
     */
    public static final String PREFERENCES = "epontoseredePreferences";
    public static final String PUSH_NOTIFICATION = "push_notification";
    public static final String SINCRONIZAR_DADOS = "sincronizar_dados";

    /**
     * name() and valueOf() work with the exact spelling of each constant. Renaming one changes any
     * text built from it and stops old text from parsing.
     */
    public enum TipoSincronizacao {
        Geral,
        Tarefas,
        Alertas,
        Versao,
        Nenhuma
    }

    public static final String TIPO_SINCRONIZACAO = "tipo_sincronizacao";

    //Status Tarefa
    public static final String STATUS_TAREFA_PAUSAPARAALMOCO = "PA";
    /**
     * Several codes share text with other groups. "P" is also PERFIL_EQUIPE and
     * STATUS_OFFLINE_PENDENTE, and "CA", "CP" and "CS" match the FINALIZAR_ values, so a code
     * alone doesn't tell which group it came from.
     */
    public static final String STATUS_TAREFA_RETORNODOALMOCO = "RA";
    public static final String STATUS_TAREFA_PENDENTE = "P";
    public static final String STATUS_TAREFA_CONCLUIDACOMALERTA = "CA";
    public static final String STATUS_TAREFA_CONCLUIDACOMPROBLEMA = "CP";
    public static final String STATUS_TAREFA_CONCLUIDASEMNOTIFICACAO = "CS";
    public static final String STATUS_TAREFA_EMEXECUCAO = "EE";
    public static final String STATUS_TAREFA_EMATRASO = "EA";

    //Descricao das Tags Status da Tarefa
    public static final String STATUS_TAREFA_DESCRICAO_EMEXECUCAO = "Em Execução";
    public static final String STATUS_TAREFA_DESCRICAO_CONCLUIDA = "Concluída";

    //Tipo Registro
    public static final String INICIAR_TURNO = "IT";
    public static final String PAUSA_DESCANSO = "PD";
    public static final String RETORNO_DESCANSO = "RD";
    public static final String FIM_EXPEDIENTE = "FT";

    public static final String DADOS_TAREFA = "dados_tarefa";

    //Perfil de acesso
    public static final String PERFIL_FUNCIONARIO = "F";
    public static final String PERFIL_EQUIPE = "P";
    public static final String PERFIL_ADMINISTRADOR = "A";

    //Status Tarefa Registro do Ponto
    public static final String STATUS_CHECKIN_INCIO_TURNO = "CKINIT";
    /**
     * These six status codes are all distinct, and each begins with CKIN or CKOUT.
     */
    public static final String STATUS_CHECKIN_TRABALHANDO = "CKINT";
    public static final String STATUS_CHECKIN_DESCANSANDO = "CKIND";
    public static final String STATUS_CHECKOUT_TRABALHANDO = "CKOUTT";
    public static final String STATUS_CHECKOUT_DESCANSANDO = "CKOUTD";
    public static final String STATUS_CHECKOUT_FIM_TURNO = "CKOUTFT";

    /**
     * "CO" and "CI" are also the values of TIPODESCANSO_CHECKOUT and TIPODESCANSO_CHECKIN, so the
     * two pairs compare equal.
     */
    public static final String TERMINAR_TAREFA = "CO";
    public static final String INICIAR_TAREFA = "CI";
    public static final String REGISTAR_PONTO_FOTO_TIPO = "registar_ponto_foto_tipo";

    public static final String TIPO_OFFLINE_FOTO_PONTO = "PO";
    public static final String STATUS_OFFLINE_PENDENTE = "P";
    public static final String SOLICITAR_DESBLOQUEIO = "SD";

    public static final int DISTANCIA_MAXIMA = 500;

    public static final String ARQUIVO_FOTO = "arquivo_foto.jpg";
    public static final String PASTA_FOTOS_PONTO = "Foto";
    public static final String ARQUIVO_PONTO_FOTO = "arquivo_ponto_foto";
    public static final String TIPO_OFFLINE_FOTO_TAREFA = "TA";

    public static final String PONTO_EQUIPE_PESSOA = "ponto_equipe_pessoaid";
    public static final String PONTO_EQUIPE_FOTO = "ponto_equipe_foto";

    public static final String PASTA_FOTOS_EQUIPE = "Equipe";

    public static final String TIPODESCANSO_CHECKIN = "CI";
    public static final String TIPODESCANSO_CHECKOUT = "CO";
    public static final String SIM = "S";
    public static final String NAO = "N";

    /**
     * These strings equal the private copies in SincronizacaoDiaria, which uses them as preference
     * keys. Both copies must stay the same to name the same entry.
     */
    public static final String SINCRONIZACAO_DIARIA = "SincronizacaoDiaria";
    public static final String SINCRONIZACAO_OFFLINE = "SincronizacaoOffLine";

    /**
     * SincronizacaoDiaria stores a long millisecond timestamp under this key.
     */
    public static final String CHECK_VERSION_UPDATE = "check_version_update";

    public static final String FINALIZAR_COM_ALERTA = "CA";
    public static final String FINALIZAR_COM_PROBLEMA = "CP";
    public static final String FINALIZAR_COM_SUCESSO = "CS";

    public static final String TYPE_INTEGER = "INTEGER";
    public static final String TYPE_STRING = "STRING";

    /**
     * The two results differ in case: "OK" is upper case and "error" is lower case.
     */
    public static final String RESULT_SUCESS ="OK";
    public static final String RESULT_ERROR = "error";
}
