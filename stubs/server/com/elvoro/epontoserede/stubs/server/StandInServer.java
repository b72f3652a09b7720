// Stand-in of the app's backend server (https://server.example/e-pontocorporate/Mobile40), which can't be had.
// Tests and the start command run it; it answers every call of Utils/URLServer from its own store, seeded by
// stubs/server/seed.json, in the shapes that the app's callers parse.
package com.elvoro.epontoserede.stubs.server;

import com.elvoro.epontoserede.Model.HorarioDeTrabalhoModel;
import com.elvoro.epontoserede.Model.MensagemEnviada;
import com.elvoro.epontoserede.Model.MensagemMobileModel;
import com.elvoro.epontoserede.Model.NotificacaoMobileModel;
import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.ResultServer;
import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.Model.UltimoCheckInModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** A recorded clocking: IT, PD, RD, FT (shift), CI, CO (task) or SD (unlock request). */
    public static class Registro {
        public int id, pessoaID, tarefaID, pontoID;
        public String tipo, status, latitude, longitude, filename, observacao;
        public Date dataHora;
    }

    private static final String CAMINHO = "/e-pontocorporate/Mobile40/";
    private static final String FORMATO = "yyyy-MM-dd'T'HH:mm:ss";
    private static final Gson GSON = new GsonBuilder().setDateFormat(FORMATO).create();
    private static final List<String> POST = Arrays.asList("SincronizarOffLine", "UploadFotoPonto", "UploadFotoPontoOffLine",
            "EnviarMensagem", "EnviarMensagemSupervisorGerente");
    private static final List<String> PONTO = Arrays.asList("IT", "PD", "RD", "FT");
    private static final String[] DIAS = {"Domingo", "Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado"};
    private static final Map<String, String> DESCRICAO = Map.of("P", "Pendente", "EA", "Em Atraso", "EE", "Em Execução",
            "PA", "Pausa para Almoço", "RA", "Retorno do Almoço", "CS", "Concluída", "CP", "Concluída com Problema", "CA", "Concluída com Alerta");

    /** The version that ObterVersaoSEREDE answers; a test may change it. */
    public volatile int versao;

    /** Calls that a test has made answer 200 with a body that is not JSON, as an error page would. */
    public final Set<String> quebrados = ConcurrentHashMap.newKeySet();

    private final List<JsonObject> pessoas = new ArrayList<>();
    private final List<TarefaModel> tarefas = new ArrayList<>();
    private final List<MensagemMobileModel> mensagensMobile = new ArrayList<>();
    private final List<NotificacaoMobileModel> alertas = new ArrayList<>();
    private final List<Registro> registros = new ArrayList<>();
    private final Map<String, byte[]> fotos = new HashMap<>();
    private JsonObject horario;
    private int proximoID = 10000;
    private HttpsServer http;

    /** Fresh store from the seed, listening on server.example port 443 with the certificate in stubs/server/server.p12. */
    public static StandInServer start() throws IOException {
        StandInServer servidor = new StandInServer();
        String pasta = System.getProperty("user.dir") + "/stubs/server/";
        servidor.carregar(pasta + "seed.json");
        servidor.http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), 443), 0);
        try (FileInputStream arquivo = new FileInputStream(pasta + "server.p12")) {
            KeyStore chaves = KeyStore.getInstance("PKCS12");
            chaves.load(arquivo, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(chaves, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            servidor.http.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        servidor.http.createContext("/", servidor::atender);
        servidor.http.start();
        return servidor;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("StandInServer: https://server.example" + CAMINHO);
    }

    public void stop() {
        http.stop(0);
    }

    // --- Read access for tests (live objects of the store) ---

    public synchronized JsonObject pessoa(int pessoaID) {
        for (JsonObject p : pessoas) if (p.get("PessoaID").getAsInt() == pessoaID) return p;
        return null;
    }

    public synchronized String senha(String login) {
        JsonObject p = porLogin(login);
        return p == null ? null : p.get("Senha").getAsString();
    }

    public synchronized TarefaModel tarefa(int tarefaID) {
        for (TarefaModel t : tarefas) if (t.getTarefaID() == tarefaID) return t;
        return null;
    }

    public synchronized List<TarefaModel> tarefas(int pessoaID) {
        List<TarefaModel> lista = new ArrayList<>();
        for (TarefaModel t : tarefas) if (t.getPessoaID() == pessoaID) lista.add(t);
        return lista;
    }

    public synchronized List<Registro> registros(int pessoaID) {
        List<Registro> lista = new ArrayList<>();
        for (Registro r : registros) if (r.pessoaID == pessoaID) lista.add(r);
        return lista;
    }

    public synchronized List<NotificacaoMobileModel> alertas(int pessoaID) {
        List<NotificacaoMobileModel> lista = new ArrayList<>();
        for (NotificacaoMobileModel a : alertas) if (a.getPessoaID() == pessoaID) lista.add(a);
        return lista;
    }

    public synchronized byte[] foto(String filename) {
        return fotos.get(filename);
    }

    // --- Seed ---

    private void carregar(String arquivo) throws IOException {
        JsonObject seed;
        try (Reader reader = new InputStreamReader(new FileInputStream(arquivo), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        versao = seed.get("Versao").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("Pessoas")) pessoas.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("Tarefas")) {
            JsonObject o = e.getAsJsonObject();
            TarefaModel t = GSON.fromJson(o, TarefaModel.class);
            datar(t, dia(o.get("Dia").getAsInt(), t.getHoraInicial()));
            t.setStatusDescricao(DESCRICAO.get(t.getStatus()));
            tarefas.add(t);
        }
        horario = seed.getAsJsonObject("Horario");
        for (String d : new String[]{"Seg", "Ter", "Qua", "Qui", "Sex", "Sab", "Dom"}) {
            JsonElement horas = horario.remove(d);
            if (horas == null) continue;
            String[] chaves = {"ManhaEntrada", "ManhaSaida", "TardeEntrada", "TardeSaida"};
            for (int i = 0; i < 4; i++)
                horario.addProperty(d + chaves[i], formatar(dia(0, horas.getAsJsonArray().get(i).getAsString())));
        }
        for (JsonElement e : seed.getAsJsonArray("MensagensMobile"))
            mensagensMobile.add(GSON.fromJson(e, MensagemMobileModel.class));
        for (JsonElement e : seed.getAsJsonArray("Alertas")) {
            JsonObject o = e.getAsJsonObject();
            NotificacaoMobileModel a = GSON.fromJson(o, NotificacaoMobileModel.class);
            a.setDataCadastro(dia(o.get("Dia").getAsInt(), o.get("Hora").getAsString()));
            alertas.add(a);
        }
    }

    // --- HTTP ---

    private void atender(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        String nome = caminho.startsWith(CAMINHO) ? caminho.substring(CAMINHO.length()) : "";
        byte[] corpo = troca.getRequestBody().readAllBytes();
        boolean post = troca.getRequestMethod().equals("POST");
        Object resposta = null;
        int codigo = post != POST.contains(nome) ? (post ? 404 : 405) : 200;
        try {
            if (codigo == 200) {
                synchronized (this) {
                    resposta = responder(nome, parametros(troca.getRequestURI().getRawQuery()), corpo);
                }
                if (resposta == null) codigo = 404;
                if (quebrados.contains(nome)) resposta = "<html>Erro</html>";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resposta = null;
            codigo = 500;
        }
        byte[] bytes = codigo != 200 ? new byte[0]
                : resposta instanceof byte[] ? (byte[]) resposta : ((String) resposta).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", resposta instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
        troca.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer (JSON text or image bytes) of one call, or null for an unknown call or image. */
    private Object responder(String nome, Map<String, String> p, byte[] corpo) {
        JsonObject pessoa = pessoa(numero(p.get("pessoaID")));
        int tarefaID = numero(p.get("tarefaID"));
        switch (nome) {
            case "ConfigurarMobileUsuario": {
                JsonObject conta = porLogin(p.get("login"));
                if (conta == null || !conta.get("Senha").getAsString().equals(p.get("senha"))) return "null";
                atualizarMobile(conta, p);
                return GSON.toJson(GSON.fromJson(conta, PessoaModel.class));
            }
            case "AtualizarMobileUsuario":
                if (pessoa == null) return resultado("Pessoa não encontrada.", false);
                atualizarMobile(pessoa, p);
                return resultado(null, false);
            case "TrocarSenha": {
                JsonObject conta = porLogin(p.get("login"));
                String nova = p.get("novasenha");
                if (conta == null) return resultado("Login não encontrado.", false);
                if (nova == null || nova.isEmpty()) return resultado("Senha não informada.", false);
                conta.addProperty("Senha", nova);
                conta.addProperty("TrocarSenha", "false");
                return resultado(null, false);
            }
            case "ValidarSenhaPessoa":
                if (pessoa == null || !pessoa.get("Senha").getAsString().equals(p.get("senha")))
                    return resultado("Senha inválida.", false);
                return resultado(null, false);
            case "ObterPessoasPorEmpresaID":
                return listaPessoas("EmpresaID", numero(p.get("empresaID")));
            case "ObterPessoasPorEquipe":
                return listaPessoas("EquipeID", numero(p.get("equipeID")));
            case "VisualizarFoto":
                return pessoa == null ? null : imagem(numero(p.get("pessoaID")));
            case "ObterListaTarefa":
                return GSON.toJson(tarefas(numero(p.get("pessoaID"))));
            case "ObterHorarioTrabalho": {
                if (pessoa == null || pessoa.get("EmpresaID").getAsInt() != horario.get("EmpresaID").getAsInt()) return "null";
                JsonObject h = horario.deepCopy();
                h.add("PessoaID", pessoa.get("PessoaID"));
                return GSON.toJson(GSON.fromJson(h, HorarioDeTrabalhoModel.class));
            }
            case "ObterUltimoCheckIn":
            case "ObterUltimoPonto":
                return pessoa == null ? "null" : GSON.toJson(ultimo(numero(p.get("pessoaID")), nome.equals("ObterUltimoPonto")));
            case "RegistrarCheckTurno":
            case "RegistrarCheckTurnoPhoto":
                return resultado(ponto(pessoa, p.get("tipo"), 0, p, p.get("filename"), new Date()), true);
            case "RegistrarCheckDescanso":
            case "RegistrarCheckDescansoPhoto": {
                String tipo = "CI".equals(p.get("tipo")) ? "PD" : "CO".equals(p.get("tipo")) ? "RD" : p.get("tipo");
                return resultado(ponto(pessoa, tipo, tarefaID, p, p.get("filename"), new Date()), true);
            }
            case "RegistrarCheckIn":
                return resultado(checkIn(pessoa, tarefaID, p, new Date()), true);
            case "RegistrarCheckOut":
                return resultado(checkOut(pessoa, tarefaID, p.get("status"), p.get("observacao"), p, new Date()), true);
            case "SolicitarDesbloqueio": {
                String justificativa = p.get("justificativa");
                if (pessoa == null) return resultado("Pessoa não encontrada.", true);
                if (tarefaDe(pessoa, tarefaID) == null) return resultado("Tarefa não encontrada.", true);
                if (justificativa == null || justificativa.trim().isEmpty()) return resultado("Justificativa não informada.", true);
                registrar(pessoa, "SD", tarefaID, p, new Date()).observacao = justificativa;
                return resultado(null, true);
            }
            case "IncluirNovaTarefa":
                return resultado(incluirTarefa(pessoa, p), true);
            case "UploadFotoPonto":
                if (pessoa == null) return resultado("Pessoa não encontrada.", true);
                if (corpo.length == 0 || p.get("filename") == null) return resultado("Foto não recebida.", true);
                fotos.put(p.get("filename"), corpo);
                return resultado(null, true);
            case "UploadFotoPontoOffLine": {
                if (pessoa == null) return resultado("Pessoa não encontrada.", true);
                if (corpo.length == 0 || p.get("filename") == null) return resultado("Foto não recebida.", true);
                fotos.put(p.get("filename"), corpo);
                Date quando = data(p.get("datahora"));
                String tipo = PONTO.contains(p.get("tipo")) ? p.get("tipo") : proximoPonto(pessoa, quando);
                int tarefa = tipo.equals("PD") || tipo.equals("RD") ? tarefaID : 0;
                // The photo is kept even when its clocking is refused; the reason goes in "erro".
                return GSON.toJson(new ResultServer("true", new Date(), ponto(pessoa, tipo, tarefa, p, p.get("filename"), quando)));
            }
            case "SincronizarOffLine":
                return sincronizarOffLine(corpo);
            case "ObterMensagens": {
                List<NotificacaoMobileModel> lista = alertas(numero(p.get("pessoaID")));
                lista.sort((a, b) -> b.getDataCadastro().compareTo(a.getDataCadastro()));
                return GSON.toJson(lista);
            }
            case "ObterMensagem": {
                NotificacaoMobileModel a = alerta(numero(p.get("notificacaoMobileID")));
                if (a == null) return "null";
                a.setLida(true);
                return GSON.toJson(a);
            }
            case "ExcluirMensagem": {
                NotificacaoMobileModel a = alerta(numero(p.get("notificacaoMobileID")));
                if (a == null) return resultado("Mensagem não encontrada.", false);
                alertas.remove(a);
                return resultado(null, false);
            }
            case "LimparMensagens":
                if (pessoa == null) return resultado("Pessoa não encontrada.", false);
                alertas.removeIf(a -> a.getPessoaID() == numero(p.get("pessoaID")));
                return resultado(null, false);
            case "EnviarMensagem":
            case "EnviarMensagemSupervisorGerente":
                return resultado(enviarMensagens(corpo, nome.equals("EnviarMensagemSupervisorGerente")), false);
            case "ObterMensagemMobile": {
                List<MensagemMobileModel> lista = new ArrayList<>();
                for (MensagemMobileModel m : mensagensMobile)
                    if (m.getEmpresaID() == numero(p.get("empresaID")) && m.getTipo().equals(p.get("tipo")) && m.isAtivo()) lista.add(m);
                return GSON.toJson(lista);
            }
            case "ObterVersaoSEREDE": {
                JsonObject v = new JsonObject();
                v.addProperty("Versao", versao);
                return GSON.toJson(v);
            }
            default:
                return null;
        }
    }

    // --- Calls ---

    private void atualizarMobile(JsonObject pessoa, Map<String, String> p) {
        pessoa.addProperty("Token", p.get("token"));
        pessoa.addProperty("Plataforma", p.get("plataforma"));
        pessoa.addProperty("Versao", p.get("versao"));
    }

    private String listaPessoas(String chave, int valor) {
        List<PessoaListaModel> lista = new ArrayList<>();
        for (JsonObject o : pessoas)
            if (o.has(chave) && o.get(chave).getAsInt() == valor) lista.add(GSON.fromJson(o, PessoaListaModel.class));
        return GSON.toJson(lista);
    }

    /** A shift clocking (IT, PD, RD, FT); a PD or RD with a task pauses or resumes it. Returns the refusal, or null. */
    private String ponto(JsonObject pessoa, String tipo, int tarefaID, Map<String, String> p, String filename, Date quando) {
        if (pessoa == null) return "Pessoa não encontrada.";
        if (!PONTO.contains(tipo)) return "Tipo de registro inválido.";
        List<Registro> dia = pontoDoDia(pessoa.get("PessoaID").getAsInt(), quando);
        if (achar(dia, tipo) != null) return "Registro já efetuado neste dia.";
        if (!tipo.equals("IT") && achar(dia, "IT") == null) return "Turno não iniciado.";
        if (achar(dia, "FT") != null) return "Expediente já finalizado.";
        if (tipo.equals("RD") && achar(dia, "PD") == null) return "Pausa para descanso não iniciada.";
        TarefaModel tarefa = tarefaID > 0 ? tarefaDe(pessoa, tarefaID) : null;
        if (tarefaID > 0 && tarefa == null) return "Tarefa não encontrada.";
        Registro ci = emExecucao(pessoa.get("PessoaID").getAsInt());
        if (tarefa != null && (ci == null || ci.tarefaID != tarefaID)) return "Tarefa não está em execução.";
        if (filename != null && !fotos.containsKey(filename)) return "Foto não recebida.";
        Registro r = registrar(pessoa, tipo, tarefaID, p, quando);
        r.pontoID = dia.isEmpty() ? r.id : dia.get(0).pontoID;
        r.filename = filename;
        if (tarefa != null) {
            r.status = tipo.equals("PD") ? "PA" : "EE";
            mudarStatus(tarefa, r.status);
        }
        return null;
    }

    private String checkIn(JsonObject pessoa, int tarefaID, Map<String, String> p, Date quando) {
        if (pessoa == null) return "Pessoa não encontrada.";
        TarefaModel tarefa = tarefaDe(pessoa, tarefaID);
        if (tarefa == null) return "Tarefa não encontrada.";
        if (!tarefa.getStatus().equals("P") && !tarefa.getStatus().equals("EA")) return "Tarefa não está pendente.";
        if (!mesmoDia(tarefa.getData(), quando)) return "Tarefa não programada para este dia.";
        if (emExecucao(pessoa.get("PessoaID").getAsInt()) != null) return "Já existe uma tarefa em execução.";
        registrar(pessoa, "CI", tarefaID, p, quando).status = "EE";
        mudarStatus(tarefa, "EE");
        return null;
    }

    private String checkOut(JsonObject pessoa, int tarefaID, String status, String observacao, Map<String, String> p, Date quando) {
        if (pessoa == null) return "Pessoa não encontrada.";
        TarefaModel tarefa = tarefaDe(pessoa, tarefaID);
        if (tarefa == null) return "Tarefa não encontrada.";
        Registro ci = emExecucao(pessoa.get("PessoaID").getAsInt());
        if (ci == null || ci.tarefaID != tarefaID) return "Tarefa não está em execução.";
        if (tarefa.getStatus().equals("PA")) return "Tarefa em pausa para descanso.";
        if (!Arrays.asList("CS", "CP", "CA").contains(status)) return "Status de finalização inválido.";
        Registro r = registrar(pessoa, "CO", tarefaID, p, quando);
        r.observacao = observacao;
        r.status = status;
        mudarStatus(tarefa, status);
        return null;
    }

    private String incluirTarefa(JsonObject pessoa, Map<String, String> p) {
        int duracao = numero(p.get("duracao"));
        if (pessoa == null) return "Pessoa não encontrada.";
        if (p.get("titulo") == null || p.get("titulo").trim().isEmpty()) return "Título não informado.";
        if (duracao < 1 || duracao > 4) return "Duração inválida.";
        Calendar c = Calendar.getInstance();
        TarefaModel t = new TarefaModel();
        t.setTarefaID(proximoID++);
        t.setPessoaID(pessoa.get("PessoaID").getAsInt());
        t.setTitulo(p.get("titulo"));
        t.setDescricao(p.get("descricao"));
        t.setLatitude(p.get("latitude"));
        t.setLongitude(p.get("longitude"));
        t.setPrecisaoLocalizacao("N");
        t.setHoraInicial(new SimpleDateFormat("HH:mm").format(c.getTime()));
        datar(t, c.getTime());
        c.add(Calendar.MINUTE, new int[]{0, 30, 60, 120, 240}[duracao]);
        t.setHoraFinal(new SimpleDateFormat("HH:mm").format(c.getTime()));
        mudarStatus(t, "P");
        tarefas.add(t);
        return null;
    }

    /** Each offline row applied as its online call would be; refused rows are skipped and named in "erro". */
    private String sincronizarOffLine(byte[] corpo) {
        JsonArray linhas;
        try {
            linhas = JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            return resultado("Dados inválidos.", true);
        }
        List<String> erros = new ArrayList<>();
        for (JsonElement e : linhas) {
            JsonObject l = e.getAsJsonObject();
            JsonObject pessoa = pessoa(l.has("PessoaID") ? l.get("PessoaID").getAsInt() : 0);
            int tarefaID = l.has("TarefaID") ? l.get("TarefaID").getAsInt() : 0;
            String tipo = texto(l, "TIPO");
            Date quando = data(texto(l, "DATAHORA"));
            Map<String, String> p = new HashMap<>();
            p.put("latitude", texto(l, "Latitude"));
            p.put("longitude", texto(l, "Longitude"));
            String erro;
            switch (String.valueOf(tipo)) {
                case "CKINIT": erro = ponto(pessoa, "IT", 0, p, null, quando); break;
                case "CKIND": erro = ponto(pessoa, "PD", tarefaID, p, null, quando); break;
                case "CKOUTD": erro = ponto(pessoa, "RD", tarefaID, p, null, quando); break;
                case "CKOUTFT": erro = ponto(pessoa, "FT", 0, p, null, quando); break;
                case "CKINT": erro = checkIn(pessoa, tarefaID, p, quando); break;
                case "CKOUTT": erro = checkOut(pessoa, tarefaID, texto(l, "TIPOCHECKOUT"), texto(l, "OBSCHECKOUT"), p, quando); break;
                default: erro = "Tipo de registro inválido.";
            }
            if (erro != null) erros.add(tipo + ": " + erro);
        }
        return GSON.toJson(new ResultServer("true", new Date(), erros.isEmpty() ? null : String.join(" ", erros)));
    }

    /** Each message becomes an alert of its receiver (for the supervisor call: of every tipo A person of the sender's company). */
    private String enviarMensagens(byte[] corpo, boolean paraAdministradores) {
        List<MensagemEnviada> lista = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8)).getAsJsonArray())
                lista.add(GSON.fromJson(e, MensagemEnviada.class));
        } catch (RuntimeException e) {
            return "Dados inválidos.";
        }
        if (lista.isEmpty()) return "Nenhuma mensagem.";
        List<NotificacaoMobileModel> novos = new ArrayList<>();
        int notificacaoID = proximoID++;
        for (MensagemEnviada m : lista) {
            JsonObject remetente = pessoa(m.getEnviadoPor());
            String texto = m.getMensagem() == null ? "" : URLDecoder.decode(m.getMensagem(), StandardCharsets.UTF_8);
            if (remetente == null) return "Remetente não encontrado.";
            if (texto.trim().isEmpty()) return "Mensagem vazia.";
            List<Integer> para = new ArrayList<>();
            if (!paraAdministradores) para.add(m.getEnviadoPara());
            else for (JsonObject o : pessoas)
                if (o.get("EmpresaID").equals(remetente.get("EmpresaID")) && o.get("Tipo").getAsString().equals("A"))
                    para.add(o.get("PessoaID").getAsInt());
            if (para.isEmpty()) return "Nenhum destinatário.";
            for (int id : para) {
                if (pessoa(id) == null) return "Destinatário não encontrado.";
                novos.add(new NotificacaoMobileModel(proximoID++, notificacaoID, id, texto, "M", false, new Date()));
            }
        }
        alertas.addAll(novos);
        return null;
    }

    /** The day's clockings of the person and the running task; ObterUltimoPonto takes the last day with clockings. */
    private UltimoCheckInModel ultimo(int pessoaID, boolean ultimoDia) {
        Date dia = new Date();
        Date ultimaData = null;
        for (Registro r : registros(pessoaID))
            if (PONTO.contains(r.tipo) && (ultimaData == null || r.dataHora.after(ultimaData))) ultimaData = r.dataHora;
        if (ultimoDia && ultimaData != null) dia = ultimaData;
        UltimoCheckInModel u = new UltimoCheckInModel();
        List<Registro> ponto = pontoDoDia(pessoaID, dia);
        u.setExistePontoRegistrado(!ponto.isEmpty());
        for (Registro r : ponto) {
            u.setPontoID(r.pontoID);
            if (r.tipo.equals("IT")) u.setDataHoraInicioTurno(r.dataHora);
            if (r.tipo.equals("PD")) u.setDataHoraPausaDescanso(r.dataHora);
            if (r.tipo.equals("RD")) u.setDataHoraRetornoDescanso(r.dataHora);
            if (r.tipo.equals("FT")) u.setDataHoraFimExpediente(r.dataHora);
        }
        for (Registro r : registros(pessoaID))
            if (r.status != null && mesmoDia(r.dataHora, dia)) {
                u.setStatus(r.status);
                u.setDataHoraRegistro(r.dataHora);
            }
        Registro ci = emExecucao(pessoaID);
        if (ci != null) {
            u.setId(ci.id);
            u.setTarefaID(ci.tarefaID);
            u.setDataHoraRegistro(ci.dataHora);
            u.setStatus(tarefa(ci.tarefaID).getStatus());
        }
        return u;
    }

    // --- Store helpers ---

    private JsonObject porLogin(String login) {
        for (JsonObject p : pessoas) if (p.get("Login").getAsString().equals(login)) return p;
        return null;
    }

    private TarefaModel tarefaDe(JsonObject pessoa, int tarefaID) {
        TarefaModel t = tarefa(tarefaID);
        return t != null && t.getPessoaID() == pessoa.get("PessoaID").getAsInt() ? t : null;
    }

    private NotificacaoMobileModel alerta(int id) {
        for (NotificacaoMobileModel a : alertas) if (a.getId() == id) return a;
        return null;
    }

    private Registro registrar(JsonObject pessoa, String tipo, int tarefaID, Map<String, String> p, Date quando) {
        Registro r = new Registro();
        r.id = proximoID++;
        r.pessoaID = pessoa.get("PessoaID").getAsInt();
        r.tipo = tipo;
        r.tarefaID = tarefaID;
        r.latitude = p.get("latitude");
        r.longitude = p.get("longitude");
        r.dataHora = quando;
        registros.add(r);
        return r;
    }

    private List<Registro> pontoDoDia(int pessoaID, Date dia) {
        List<Registro> lista = new ArrayList<>();
        for (Registro r : registros(pessoaID)) if (PONTO.contains(r.tipo) && mesmoDia(r.dataHora, dia)) lista.add(r);
        return lista;
    }

    private static Registro achar(List<Registro> lista, String tipo) {
        for (Registro r : lista) if (r.tipo.equals(tipo)) return r;
        return null;
    }

    /** The check-in of the person's running task: the last CI not followed by a CO of that task. */
    private Registro emExecucao(int pessoaID) {
        Registro ci = null;
        for (Registro r : registros(pessoaID)) {
            if (r.tipo.equals("CI")) ci = r;
            if (r.tipo.equals("CO") && ci != null && ci.tarefaID == r.tarefaID) ci = null;
        }
        return ci;
    }

    /** Offline photo clockings carry no kind (tipo PO): the next one of the day is taken. */
    private String proximoPonto(JsonObject pessoa, Date quando) {
        List<Registro> dia = pontoDoDia(pessoa.get("PessoaID").getAsInt(), quando);
        if (achar(dia, "IT") == null) return "IT";
        return achar(dia, "PD") != null && achar(dia, "RD") == null ? "RD" : "FT";
    }

    private static void mudarStatus(TarefaModel t, String status) {
        t.setStatus(status);
        t.setStatusDescricao(DESCRICAO.get(status));
    }

    private static void datar(TarefaModel t, Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        t.setData(data);
        t.setDiaSemanaNumero(c.get(Calendar.DAY_OF_WEEK) - 1);
        t.setDiaSemana(DIAS[c.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /** A small JPEG, coloured by the person's id. */
    private static byte[] imagem(int pessoaID) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color cor = Color.getHSBColor((pessoaID * 37 % 360) / 360f, 0.6f, 0.9f);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                img.setRGB(x, y, (x - 32) * (x - 32) + (y - 24) * (y - 24) < 196 || (y > 44 && Math.abs(x - 32) < 24) ? cor.darker().getRGB() : cor.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // --- Small utilities ---

    private static String resultado(String erro, boolean comData) {
        return GSON.toJson(new ResultServer(erro == null ? "true" : "false", comData ? new Date() : null, erro));
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> p = new HashMap<>();
        if (query == null) return p;
        for (String par : query.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) p.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static int numero(String texto) {
        try {
            return Integer.parseInt(texto);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String texto(JsonObject o, String chave) {
        return o.has(chave) && !o.get(chave).isJsonNull() ? o.get(chave).getAsString() : null;
    }

    /** A date of the shared format (or of the SQLite one); now when absent or unreadable. */
    private static Date data(String texto) {
        for (String formato : new String[]{FORMATO, "yyyy-MM-dd HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(formato).parse(texto);
            } catch (ParseException | NullPointerException e) {
                // next format
            }
        }
        return new Date();
    }

    private static String formatar(Date data) {
        return new SimpleDateFormat(FORMATO).format(data);
    }

    private static boolean mesmoDia(Date a, Date b) {
        return formatar(a).substring(0, 10).equals(formatar(b).substring(0, 10));
    }

    /** Today plus the given days, at the given "HH:mm". */
    private static Date dia(int dias, String hora) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dias);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hora.substring(3, 5)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
