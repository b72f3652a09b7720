package com.elvoro.epontoserede.Utils;

public class URLServer {
    public static final String urlServerApplication = "http://server.example/e-pontocorporate/Mobile40";
    public static final String urlServerTrocarSenha = "http://server.example/e-pontocorporate/Mobile40/TrocarSenha?login=%s&novasenha=%s";
    public static final String urlServerValidarSenhaPessoa = "http://server.example/e-pontocorporate/Mobile40/ValidarSenhaPessoa?pessoaID=%s&senha=%s";
    public static final String urlServerObterPessoasPorEmpresa = "http://server.example/e-pontocorporate/Mobile40/ObterPessoasPorEmpresaID?empresaID=%s";
    public static final String urlServerObterPessoasPorEquipe = "http://server.example/e-pontocorporate/Mobile40/ObterPessoasPorEquipe?equipeID=%s";
    public static final String urlServerSolicitarDesbloqueio = "http://server.example/e-pontocorporate/Mobile40/SolicitarDesbloqueio?pessoaID=%s&tarefaID=%s&justificativa=%s";
    public static final String urlServerConfigurarMobile = "http://server.example/e-pontocorporate/Mobile40/ConfigurarMobileUsuario?login=%s&senha=%s&token=%s&plataforma=Android&versao=%s";
    public static final String urlServerAtualizarMobile = "http://server.example/e-pontocorporate/Mobile40/AtualizarMobileUsuario?pessoaID=%s&token=%s&plataforma=Android&versao=%s";
    public static final String urlServerObterListaTarefa = "http://server.example/e-pontocorporate/Mobile40/ObterListaTarefa?pessoaID=%s";
    public static final String urlServerRegistrarCheckIn = "http://server.example/e-pontocorporate/Mobile40/RegistrarCheckIn?tarefaID=%s&pessoaID=%s&latitude=%s&longitude=%s&tipo=%s";
    public static final String urlServerRegistrarCheckTurno = "http://server.example/e-pontocorporate/Mobile40/RegistrarCheckTurno?pessoaID=%s&latitude=%s&longitude=%s&tipo=%s&pontoID=%s";
    public static final String urlServerRegistrarCheckTurnoPhoto = "http://server.example/e-pontocorporate/Mobile40/RegistrarCheckTurnoPhoto?pessoaID=%s&latitude=%s&longitude=%s&tipo=%s&pontoID=%s&filename=%s";
    public static final String urlServerIncluirNovaTarefa = "http://server.example/e-pontocorporate/Mobile40/IncluirNovaTarefa?pessoaID=%s&latitude=%s&longitude=%s&titulo=%s&descricao=%s&duracao=%s";
    public static final String urlServerRegistrarCheckDescanso = "http://server.example/e-pontocorporate/Mobile40/RegistrarCheckDescanso?pessoaID=%s&tarefaID=%s&latitude=%s&longitude=%s&tipo=%s&pontoID=%s";
    public static final String urlServerRegistrarCheckOut = "http://server.example/e-pontocorporate/Mobile40/RegistrarCheckOut?tarefaID=%s&pessoaID=%s&latitude=%s&longitude=%s&tipo=%s&status=%s&observacao=%s";
    public static final String urlServerObterUltimoCheckIn = "http://server.example/e-pontocorporate/Mobile40/ObterUltimoCheckIn?pessoaID=%s";
    public static final String urlServerObterUltimoPonto = "http://server.example/e-pontocorporate/Mobile40/ObterUltimoPonto?pessoaID=%s";
    public static final String urlServerUploadFotoPonto = "http://server.example/e-pontocorporate/Mobile40/UploadFotoPonto?pessoaID=%s&tipo=%s&filename=%s&pontoID=%s";
    public static final String urlServerUploadFotoPontoOffLine = "http://server.example/e-pontocorporate/Mobile40/UploadFotoPontoOffLine?datahora=%s&pessoaID=%s&tipo=%s&filename=%s&tarefaID=%s&pontoID=%s&latitude=%s&longitude=%s";
    public static final String urlServerUploadFotoCheckOut = "http://server.example/e-pontocorporate/Mobile40/UploadFotoCheckOut?tarefaID=%s&filename=%s";
    public static final String urlServerObterMensagens = "http://server.example/e-pontocorporate/Mobile40/ObterMensagens?pessoaID=%s";
    public static final String urlServerVerMensagem = "http://server.example/e-pontocorporate/Mobile40/ObterMensagem?notificacaoMobileID=%s";
    public static final String urlServerSincronizarOffLine = "http://server.example/e-pontocorporate/Mobile40/SincronizarOffLine";
    public static final String urlServerObterMensagemMobile = "http://server.example/e-pontocorporate/Mobile40/ObterMensagemMobile?empresaID=%s&tipo=CO";
    public static final String urlServerEnviarMensagemOperador = "http://server.example/e-pontocorporate/Mobile40/EnviarMensagem";
    public static final String urlServerEnviarMensagemSupervisorGerente = "http://server.example/e-pontocorporate/Mobile40/EnviarMensagemSupervisorGerente";
    public static final String urlServerObterHorarioTrabalho = "http://server.example/e-pontocorporate/Mobile40/ObterHorarioTrabalho?pessoaID=%s";
    public static final String urlServerCheckVersaoSEREDE = "http://server.example/e-pontocorporate/Mobile40/ObterVersaoSEREDE";
    public static final String urlServerVisualizarFoto = "http://server.example/e-pontocorporate/Mobile40/VisualizarFoto?pessoaID=%s";
    public static final String urlServerApagarMensagem = "http://server.example/e-pontocorporate/Mobile40/ExcluirMensagem?notificacaoMobileID=%s";
    public static final String urlServerLimparMensagens = "http://server.example/e-pontocorporate/Mobile40/LimparMensagens?pessoaID=%s";
    public static final String urlServerRegistrarCheckDescansoPhoto = "http://server.example/e-pontocorporate/Mobile40/RegistrarCheckDescansoPhoto?pessoaID=%s&tarefaID=%s&latitude=%s&longitude=%s&tipo=%s&pontoID=%s&filename=%s";
    public static final String urlServerRegistrarCheckOutPhoto = "http://server.example/e-pontocorporate/Mobile40/RegistrarCheckOutPhoto?tarefaID=%s&pessoaID=%s&latitude=%s&longitude=%s&tipo=%s&status=%s&observacao=%s&filename=%s";
}
