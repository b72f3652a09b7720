/*
 * Holds the fixed addresses of the Mobile40 server endpoints the app calls, all under one base
 * path. Most constants are format templates whose %s slots are filled by position, so callers must
 * pass arguments in exactly the order the query string lists them. A few have no slots and are
 * complete as written.
 */
package com.elvoro.epontoserede.Utils;

public class URLServer {
    /**
     * Base path shared by every other constant; it is repeated literally in each one rather than
     * joined on, so changing the host means editing every line.
     */
    public static final String urlServerApplication = "https://server.example/e-pontocorporate/Mobile40";
    public static final String urlServerTrocarSenha = "https://server.example/e-pontocorporate/Mobile40/TrocarSenha?login=%s&novasenha=%s";
    public static final String urlServerValidarSenhaPessoa = "https://server.example/e-pontocorporate/Mobile40/ValidarSenhaPessoa?pessoaID=%s&senha=%s";
    public static final String urlServerObterPessoasPorEmpresa = "https://server.example/e-pontocorporate/Mobile40/ObterPessoasPorEmpresaID?empresaID=%s";
    public static final String urlServerObterPessoasPorEquipe = "https://server.example/e-pontocorporate/Mobile40/ObterPessoasPorEquipe?equipeID=%s";
    public static final String urlServerSolicitarDesbloqueio = "https://server.example/e-pontocorporate/Mobile40/SolicitarDesbloqueio?pessoaID=%s&tarefaID=%s&justificativa=%s";
    /**
     * Four slots in the order login, senha, token, versao; plataforma is fixed to Android, so only
     * the version varies by install.
     */
    public static final String urlServerConfigurarMobile = "https://server.example/e-pontocorporate/Mobile40/ConfigurarMobileUsuario?login=%s&senha=%s&token=%s&plataforma=Android&versao=%s";
    public static final String urlServerAtualizarMobile = "https://server.example/e-pontocorporate/Mobile40/AtualizarMobileUsuario?pessoaID=%s&token=%s&plataforma=Android&versao=%s";
    public static final String urlServerObterListaTarefa = "https://server.example/e-pontocorporate/Mobile40/ObterListaTarefa?pessoaID=%s";
    /**
     * Five slots with tarefaID before pessoaID, the reverse of RegistrarCheckDescanso below;
     * swapping them silently sends each ID to the other parameter.
     */
    public static final String urlServerRegistrarCheckIn = "https://server.example/e-pontocorporate/Mobile40/RegistrarCheckIn?tarefaID=%s&pessoaID=%s&latitude=%s&longitude=%s&tipo=%s";
    public static final String urlServerRegistrarCheckTurno = "https://server.example/e-pontocorporate/Mobile40/RegistrarCheckTurno?pessoaID=%s&latitude=%s&longitude=%s&tipo=%s&pontoID=%s";
    /**
     * Same five slots and order as RegistrarCheckTurno, plus filename as a sixth and final slot.
     */
    public static final String urlServerRegistrarCheckTurnoPhoto = "https://server.example/e-pontocorporate/Mobile40/RegistrarCheckTurnoPhoto?pessoaID=%s&latitude=%s&longitude=%s&tipo=%s&pontoID=%s&filename=%s";
    public static final String urlServerIncluirNovaTarefa = "https://server.example/e-pontocorporate/Mobile40/IncluirNovaTarefa?pessoaID=%s&latitude=%s&longitude=%s&titulo=%s&descricao=%s&duracao=%s";
    /**
     * Six slots in the order pessoaID, tarefaID, latitude, longitude, tipo, pontoID.
     */
    public static final String urlServerRegistrarCheckDescanso = "https://server.example/e-pontocorporate/Mobile40/RegistrarCheckDescanso?pessoaID=%s&tarefaID=%s&latitude=%s&longitude=%s&tipo=%s&pontoID=%s";
    /**
     * Seven slots in the order tarefaID, pessoaID, latitude, longitude, tipo, status, observacao.
     */
    public static final String urlServerRegistrarCheckOut = "https://server.example/e-pontocorporate/Mobile40/RegistrarCheckOut?tarefaID=%s&pessoaID=%s&latitude=%s&longitude=%s&tipo=%s&status=%s&observacao=%s";
    public static final String urlServerObterUltimoCheckIn = "https://server.example/e-pontocorporate/Mobile40/ObterUltimoCheckIn?pessoaID=%s";
    public static final String urlServerObterUltimoPonto = "https://server.example/e-pontocorporate/Mobile40/ObterUltimoPonto?pessoaID=%s";
    public static final String urlServerUploadFotoPonto = "https://server.example/e-pontocorporate/Mobile40/UploadFotoPonto?pessoaID=%s&tipo=%s&filename=%s&pontoID=%s";
    /**
     * Eight slots, starting with datahora; tarefaID and pontoID sit between filename and the
     * coordinates, unlike the other photo templates.
     */
    public static final String urlServerUploadFotoPontoOffLine = "https://server.example/e-pontocorporate/Mobile40/UploadFotoPontoOffLine?datahora=%s&pessoaID=%s&tipo=%s&filename=%s&tarefaID=%s&pontoID=%s&latitude=%s&longitude=%s";
    public static final String urlServerUploadFotoCheckOut = "https://server.example/e-pontocorporate/Mobile40/UploadFotoCheckOut?tarefaID=%s&filename=%s";
    public static final String urlServerObterMensagens = "https://server.example/e-pontocorporate/Mobile40/ObterMensagens?pessoaID=%s";
    /**
     * Takes one notificacaoMobileID slot and targets the ObterMensagem endpoint.
     */
    public static final String urlServerVerMensagem = "https://server.example/e-pontocorporate/Mobile40/ObterMensagem?notificacaoMobileID=%s";
    /**
     * No slots: the string is complete and carries no query parameters.
     */
    public static final String urlServerSincronizarOffLine = "https://server.example/e-pontocorporate/Mobile40/SincronizarOffLine";
    /**
     * One empresaID slot; tipo is fixed to CO.
     */
    public static final String urlServerObterMensagemMobile = "https://server.example/e-pontocorporate/Mobile40/ObterMensagemMobile?empresaID=%s&tipo=CO";
    public static final String urlServerEnviarMensagemOperador = "https://server.example/e-pontocorporate/Mobile40/EnviarMensagem";
    public static final String urlServerEnviarMensagemSupervisorGerente = "https://server.example/e-pontocorporate/Mobile40/EnviarMensagemSupervisorGerente";
    public static final String urlServerObterHorarioTrabalho = "https://server.example/e-pontocorporate/Mobile40/ObterHorarioTrabalho?pessoaID=%s";
    public static final String urlServerCheckVersaoSEREDE = "https://server.example/e-pontocorporate/Mobile40/ObterVersaoSEREDE";
    public static final String urlServerVisualizarFoto = "https://server.example/e-pontocorporate/Mobile40/VisualizarFoto?pessoaID=%s";
    public static final String urlServerApagarMensagem = "https://server.example/e-pontocorporate/Mobile40/ExcluirMensagem?notificacaoMobileID=%s";
    public static final String urlServerLimparMensagens = "https://server.example/e-pontocorporate/Mobile40/LimparMensagens?pessoaID=%s";
    /**
     * Same six slots and order as RegistrarCheckDescanso, with filename appended last.
     */
    public static final String urlServerRegistrarCheckDescansoPhoto = "https://server.example/e-pontocorporate/Mobile40/RegistrarCheckDescansoPhoto?pessoaID=%s&tarefaID=%s&latitude=%s&longitude=%s&tipo=%s&pontoID=%s&filename=%s";
    /**
     * Eight slots: the seven of RegistrarCheckOut in the same order, then filename.
     */
    public static final String urlServerRegistrarCheckOutPhoto = "https://server.example/e-pontocorporate/Mobile40/RegistrarCheckOutPhoto?tarefaID=%s&pessoaID=%s&latitude=%s&longitude=%s&tipo=%s&status=%s&observacao=%s&filename=%s";
}
