// Stand-in for the system's server, which is not available: its data in memory and the work of each operation.
package cc.freetimes.emerman.server.local;

import static cc.freetimes.emerman.server.dto.cnst.JobDispatchConst.LOGIC_COMMON;
import static cc.freetimes.emerman.server.dto.cnst.JobDispatchConst.LOGIC_QUERY_COMMON;
import static cc.freetimes.emerman.server.dto.cnst.JobDispatchConst.LOGIC_QUERY_TABLE;
import static cc.freetimes.emerman.server.dto.cnst.JobDispatchConst.LOGIC_REGISTER;
import static cc.freetimes.emerman.server.dto.cnst.JobDispatchConst.LOGIC_UPDATE;
import static cc.freetimes.emerman.server.dto.cnst.MyProcessorConst.PROCESSOR_CHECK_UPDATE_4A;
import static cc.freetimes.emerman.server.dto.cnst.MyProcessorConst.PROCESSOR_CONF;
import static cc.freetimes.emerman.server.dto.cnst.MyProcessorConst.PROCESSOR_LOGIC;
import static cc.freetimes.emerman.server.dto.cnst.MyProcessorConst.PROCESSOR_LOGIN_4ALL;

import cc.freetimes.emerman.server.dto.AutoUpdateInfoFromServer;
import cc.freetimes.emerman.server.dto.UserElementEntity;
import cc.freetimes.emerman.server.dto.UserRegisterDTO;
import cc.freetimes.emerman.server.logic.safelq.dto.ArticleEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.DepartmentEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.EmergencyEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selsatec.framework.dto.LoginInfo2;
import com.selsatec.framework.dto.LogoutInfo;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

/** The server's data, held in memory, and the operations on it. All public methods are synchronized. */
final class ServerData {

  static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  /** How long a verification code stays valid. */
  static final int PIN_MINUTES = 5;

  /** The answer of one operation, sent to the client as {success, returnValue, message}. */
  record Reply(boolean success, String returnValue, String message) {
    static Reply ok(String value) {
      return new Reply(true, value, null);
    }

    static Reply fail(String message) {
      return new Reply(false, null, message);
    }
  }

  private record Pin(String phone, String code, String token, LocalDateTime expires) {}

  private record Op(int processor, int job, BiFunction<JsonElement, String, Reply> run) {}

  private final Gson gson = new Gson();
  private final SecureRandom random = new SecureRandom();
  private final String baseUrl;
  private final Map<String, Op> ops = new HashMap<>();

  private final String county;
  private final double[] countyCentre;
  private final Map<String, double[]> townCentres;
  private final List<DepartmentEntity> departments;
  private final Map<String, UserElementEntity> users = new LinkedHashMap<>();
  private final Map<String, String> passwords = new HashMap<>();
  private final List<EmergencyEntity> emergencies;
  private final List<ArticleEntity> articles;
  private final Map<String, Set<String>> reads = new HashMap<>();
  private final List<GoodsEntity> goods;
  private final List<SocialWorkerEntity> workers;
  private final List<SocialWorkerEntity> helpPhones;
  private final List<SocialWorkerEntity> roster;
  private final JsonObject clauses;
  private final JsonObject rescueProcess;
  private final Map<String, Pin> pins = new LinkedHashMap<>();
  private final Map<String, byte[]> avatars = new HashMap<>();

  private int latestVersionCode;
  private String latestVersionName;
  private int minVersionCode;
  private final long apkFileSize;
  private final String lastVersionDesc;
  private final String mustVersionDesc;

  ServerData(JsonObject d, String baseUrl) {
    this.baseUrl = baseUrl;
    county = d.get("county").getAsString();
    countyCentre = gson.fromJson(d.get("countyCentre"), double[].class);
    townCentres = gson.fromJson(d.get("townCentres"), new TypeToken<LinkedHashMap<String, double[]>>() {}.getType());
    departments = list(d, "departments", DepartmentEntity.class);
    for (JsonElement e : d.getAsJsonArray("users")) {
      UserElementEntity u = gson.fromJson(e, UserElementEntity.class);
      users.put(u.getUser_uid(), u);
      passwords.put(u.getUser_uid(), e.getAsJsonObject().get("password").getAsString());
    }
    emergencies = list(d, "emergencies", EmergencyEntity.class);
    articles = list(d, "articles", ArticleEntity.class);
    Map<String, List<String>> r = gson.fromJson(d.get("reads"), new TypeToken<Map<String, List<String>>>() {}.getType());
    r.forEach((article, uids) -> reads.put(article, new LinkedHashSet<>(uids)));
    goods = list(d, "goods", GoodsEntity.class);
    workers = list(d, "workers", SocialWorkerEntity.class);
    helpPhones = list(d, "helpPhones", SocialWorkerEntity.class);
    roster = list(d, "roster", SocialWorkerEntity.class);
    clauses = d.getAsJsonObject("clauses");
    rescueProcess = d.getAsJsonObject("rescueProcess");
    JsonObject v = d.getAsJsonObject("version");
    latestVersionCode = v.get("latestVersionCode").getAsInt();
    latestVersionName = v.get("latestVersionName").getAsString();
    minVersionCode = v.get("minVersionCode").getAsInt();
    apkFileSize = v.get("apkFileSize").getAsLong();
    lastVersionDesc = v.get("lastVersionDesc").getAsString();
    mustVersionDesc = v.get("mustVersionDesc").getAsString();

    op("login", PROCESSOR_LOGIN_4ALL, LOGIC_COMMON, this::login);
    op("logout", PROCESSOR_LOGIN_4ALL, LOGIC_COMMON, this::logout);
    op("queryUpdateInfo", PROCESSOR_CHECK_UPDATE_4A, LOGIC_QUERY_COMMON, this::queryUpdateInfo);
    op("sendVerificationCode", PROCESSOR_LOGIC, LOGIC_REGISTER, this::sendVerificationCode);
    op("register", PROCESSOR_LOGIC, LOGIC_REGISTER, this::register);
    op("resetPassword", PROCESSOR_LOGIC, LOGIC_REGISTER, this::resetPassword);
    op("updateUserInfo", PROCESSOR_LOGIC, LOGIC_UPDATE, this::updateUserInfo);
    op("updatePassword", PROCESSOR_LOGIC, LOGIC_UPDATE, this::updatePassword);
    op("deleteAccount", PROCESSOR_LOGIC, LOGIC_COMMON, this::deleteAccount);
    op("queryServerConfig", PROCESSOR_CONF, LOGIC_QUERY_COMMON, this::queryServerConfig);
    op("queryEmergencies", PROCESSOR_LOGIC, LOGIC_QUERY_COMMON, this::queryEmergencies);
    op("submitNewEmergency", PROCESSOR_LOGIC, LOGIC_UPDATE, this::submitNewEmergency);
    op("submitEmergencyUpdate", PROCESSOR_LOGIC, LOGIC_UPDATE, this::submitEmergencyUpdate);
    op("queryArticles", PROCESSOR_LOGIC, LOGIC_QUERY_COMMON, this::queryArticles);
    op("queryGoods", PROCESSOR_LOGIC, LOGIC_QUERY_TABLE, (data, ip) -> Reply.ok(gson.toJson(page(goods, data))));
    op("submitNewGoods", PROCESSOR_LOGIC, LOGIC_UPDATE, this::submitNewGoods);
    op("submitGoodsUpdate", PROCESSOR_LOGIC, LOGIC_UPDATE, this::submitGoodsUpdate);
    op("querySocialWorkers", PROCESSOR_LOGIC, LOGIC_QUERY_TABLE, (data, ip) -> Reply.ok(gson.toJson(page(workers, data))));
    op("submitAddWorker", PROCESSOR_LOGIC, LOGIC_UPDATE, this::submitAddWorker);
    op("submitUpdateWorker", PROCESSOR_LOGIC, LOGIC_UPDATE, this::submitUpdateWorker);
    op("queryHelpPhones", PROCESSOR_LOGIC, LOGIC_QUERY_COMMON, (data, ip) -> Reply.ok(gson.toJson(helpPhones)));
    op("queryRoster", PROCESSOR_LOGIC, LOGIC_QUERY_COMMON, (data, ip) -> Reply.ok(gson.toJson(roster)));
  }

  private <T> List<T> list(JsonObject d, String key, Class<T> type) {
    List<T> out = new ArrayList<>();
    for (JsonElement e : d.getAsJsonArray(key)) {
      out.add(gson.fromJson(e, type));
    }
    return out;
  }

  private void op(String action, int processor, int job, BiFunction<JsonElement, String, Reply> run) {
    ops.put(action, new Op(processor, job, run));
  }

  /** Runs one operation of the remote API. */
  synchronized Reply handle(String action, int processor, int job, JsonElement data, String clientIp) {
    Op op = ops.get(action);
    if (op == null) {
      return Reply.fail("未知的操作：" + action);
    }
    if (op.processor != processor || op.job != job) {
      return Reply.fail("操作" + action + "的处理器或作业编号不符：" + processor + "/" + job);
    }
    try {
      return op.run.apply(data, clientIp);
    } catch (IllegalArgumentException e) {
      return Reply.fail(e.getMessage());
    }
  }

  // ------------------------------------------------------------------ accounts and version

  private Reply login(JsonElement data, String ip) {
    LoginInfo2 info = gson.fromJson(data, LoginInfo2.class);
    String name = info.getLoginName() == null ? "" : info.getLoginName().trim().toLowerCase(Locale.ROOT);
    UserElementEntity user = null;
    for (UserElementEntity u : users.values()) {
      if (name.equals(u.getUser_phone()) || name.equals(u.getUser_uid())
          || (u.getUser_mail() != null && name.equals(u.getUser_mail().toLowerCase(Locale.ROOT)))) {
        user = u;
        break;
      }
    }
    if (user == null || !passwords.get(user.getUser_uid()).equals(info.getLoginPsw())) {
      return Reply.fail("用户名或密码错误");
    }
    user.setToken(UUID.randomUUID().toString());
    user.setLatest_login_ip(ip);
    user.setLast_active_time(now());
    user.setLiveStatus(UserElementEntity.LIVE_STATUS_ONLINE);
    return Reply.ok(gson.toJson(user));
  }

  private Reply logout(JsonElement data, String ip) {
    LogoutInfo info = gson.fromJson(data, LogoutInfo.class);
    UserElementEntity user = users.get(info.getUid());
    if (user == null) {
      return Reply.fail("用户不存在");
    }
    user.setToken(null);
    user.setLiveStatus(UserElementEntity.LIVE_STATUS_OFFLINE);
    user.setLast_active_time(now());
    return Reply.ok("1");
  }

  private Reply queryUpdateInfo(JsonElement data, String ip) {
    int client = integer(str(data, "versionCode"), "版本号");
    AutoUpdateInfoFromServer info = new AutoUpdateInfoFromServer();
    info.setNeedUpdate(client < latestVersionCode);
    info.setMustUpdate(client < minVersionCode);
    info.setLatestClientAPKVercionCode(latestVersionCode);
    info.setLatestClientAPKFileSize(apkFileSize);
    info.setLatestClientAPKURL(baseUrl + "/safelq/apk/emerman-" + latestVersionName + ".apk");
    info.setLastVersionDesc(latestVersionName + "：" + lastVersionDesc);
    info.setMustVersionDesc(mustVersionDesc);
    return Reply.ok(gson.toJson(info));
  }

  private Reply sendVerificationCode(JsonElement data, String ip) {
    UserRegisterDTO dto = gson.fromJson(data, UserRegisterDTO.class);
    JsonObject answer = new JsonObject();
    String phone = dto.getUser_phone();
    if (phone == null || !phone.matches("\\d{11}")) {
      answer.addProperty("stat_id", "1");
      answer.addProperty("msg", "手机号码无效");
      return Reply.ok(answer.toString());
    }
    Pin pin = new Pin(phone, String.format("%06d", random.nextInt(1_000_000)), UUID.randomUUID().toString(),
        LocalDateTime.now().plusMinutes(PIN_MINUTES));
    pins.put(pin.token, pin);
    System.out.println("[短信] 发往 " + phone + "：验证码 " + pin.code + "，" + PIN_MINUTES + "分钟内有效");
    answer.addProperty("stat_id", "0");
    answer.addProperty("exp", pin.expires.format(TIME));
    answer.addProperty("token", pin.token);
    return Reply.ok(answer.toString());
  }

  /** Checks the verification code that a register / reset request carries, and uses it up. */
  private void usePin(UserRegisterDTO dto) {
    Pin pin = dto.getUser_pin_token() == null ? null : pins.get(dto.getUser_pin_token());
    if (pin == null || !pin.phone.equals(dto.getUser_phone())) {
      throw new IllegalArgumentException("请先获取验证码");
    }
    if (LocalDateTime.now().isAfter(pin.expires)) {
      pins.remove(pin.token);
      throw new IllegalArgumentException("验证码已过期");
    }
    if (!pin.code.equals(dto.getUser_sms_pin())) {
      throw new IllegalArgumentException("验证码错误");
    }
    pins.remove(pin.token);
  }

  private Reply register(JsonElement data, String ip) {
    UserRegisterDTO dto = gson.fromJson(data, UserRegisterDTO.class);
    if (dto.getUser_psw() == null || dto.getUser_psw().isEmpty()) {
      return Reply.fail("密码不能为空");
    }
    if (findByPhone(dto.getUser_phone()) != null) {
      return Reply.fail("该手机号已注册");
    }
    usePin(dto);
    int max = 0;
    for (String uid : users.keySet()) {
      max = Math.max(max, integer(uid, "uid"));
    }
    UserElementEntity u = new UserElementEntity();
    u.setUser_uid(String.valueOf(max + 1));
    u.setUser_phone(dto.getUser_phone());
    u.setUser_mail(dto.getUser_mail());
    u.setUser_name(blank(dto.getUser_name()) ? dto.getUser_phone() : dto.getUser_name());
    u.setNickname(blank(dto.getNickname()) ? u.getUser_name() : dto.getNickname());
    u.setUser_sex(UserElementEntity.SEX_WOMAN.equals(dto.getUser_sex()) ? UserElementEntity.SEX_WOMAN : UserElementEntity.SEX_MAN);
    u.setUserType("0");
    u.setDepartment("");
    u.setUserAvatarFileName("");
    u.setRegister_time(now());
    users.put(u.getUser_uid(), u);
    passwords.put(u.getUser_uid(), dto.getUser_psw());
    return Reply.ok(gson.toJson(List.of(u.getUser_phone())));
  }

  private Reply resetPassword(JsonElement data, String ip) {
    UserRegisterDTO dto = gson.fromJson(data, UserRegisterDTO.class);
    UserElementEntity u = findByPhone(dto.getUser_phone());
    if (u == null) {
      return Reply.fail("该手机号未注册");
    }
    if (dto.getUser_psw() == null || dto.getUser_psw().isEmpty()) {
      return Reply.fail("密码不能为空");
    }
    usePin(dto);
    passwords.put(u.getUser_uid(), dto.getUser_psw());
    return Reply.ok(gson.toJson(List.of(u.getUser_phone())));
  }

  private UserElementEntity findByPhone(String phone) {
    for (UserElementEntity u : users.values()) {
      if (u.getUser_phone().equals(phone)) {
        return u;
      }
    }
    return null;
  }

  private Reply updateUserInfo(JsonElement data, String ip) {
    UserElementEntity u = users.get(str(data, "user_uid"));
    if (u == null) {
      return Reply.ok("0");
    }
    String sex = str(data, "user_sex");
    if (!UserElementEntity.SEX_MAN.equals(sex) && !UserElementEntity.SEX_WOMAN.equals(sex)) {
      return Reply.ok("0");
    }
    u.setNickname(str(data, "nickname"));
    u.setUser_sex(sex);
    u.setUser_name(str(data, "user_name"));
    return Reply.ok("1");
  }

  private Reply updatePassword(JsonElement data, String ip) {
    String uid = str(data, "user_uid");
    if (!users.containsKey(uid) || blank(str(data, "newPsw"))) {
      return Reply.ok("0");
    }
    if (!passwords.get(uid).equals(str(data, "oldPsw"))) {
      return Reply.ok("2");
    }
    passwords.put(uid, str(data, "newPsw"));
    return Reply.ok("1");
  }

  private Reply deleteAccount(JsonElement data, String ip) {
    String uid = str(data, "user_uid");
    if (!users.containsKey(uid)) {
      return Reply.ok("0");
    }
    if (!passwords.get(uid).equals(str(data, "psw"))) {
      return Reply.ok("2");
    }
    users.remove(uid);
    passwords.remove(uid);
    avatars.remove(uid);
    reads.values().forEach(readers -> readers.remove(uid));
    return Reply.ok("1");
  }

  // ------------------------------------------------------------------ configuration

  private Reply queryServerConfig(JsonElement data, String ip) {
    JsonArray list = new JsonArray();
    for (DepartmentEntity dep : departments) {
      String name = dep.getDepartment();
      dep.setWorkerCount((int) workers.stream().filter(w -> name.equals(w.getTown())).count());
      dep.setGoodsCount((int) goods.stream().filter(g -> name.equals(g.getTown())).count());
      List<UserElementEntity> admins = new ArrayList<>();
      for (UserElementEntity u : users.values()) {
        if (!"0".equals(u.getUserType()) && name.equals(u.getDepartment())) {
          UserElementEntity copy = gson.fromJson(gson.toJson(u), UserElementEntity.class);
          copy.setToken(null);
          admins.add(copy);
        }
      }
      dep.setAdminers(admins);
      list.add(gson.toJsonTree(dep));
    }
    JsonObject config = new JsonObject();
    config.addProperty("county", county);
    config.add("departments", list);
    return Reply.ok(config.toString());
  }

  // ------------------------------------------------------------------ events

  private Reply queryEmergencies(JsonElement data, String ip) {
    List<EmergencyEntity> sorted = new ArrayList<>(emergencies);
    sorted.sort(Comparator.comparing(EmergencyEntity::getReport_time).reversed());
    return Reply.ok(gson.toJson(sorted));
  }

  private Reply submitNewEmergency(JsonElement data, String ip) {
    EmergencyEntity e = gson.fromJson(data, EmergencyEntity.class);
    e.setId(nextId("e", emergencies.stream().map(EmergencyEntity::getId).toList()));
    e.setReport_time(now());
    e.setReporter_ip(ip);
    e.setRescue_time(null);
    e.setS3_time(null);
    e.setComplete_time(null);
    checkEmergency(e);
    emergencies.add(0, e);
    return Reply.ok(gson.toJson(e));
  }

  private Reply submitEmergencyUpdate(JsonElement data, String ip) {
    EmergencyEntity in = gson.fromJson(data, EmergencyEntity.class);
    EmergencyEntity stored = emergencies.stream().filter(e -> e.getId().equals(in.getId())).findFirst().orElse(null);
    if (stored == null) {
      return Reply.fail("事件不存在：" + in.getId());
    }
    checkEmergency(in);
    // The server keeps what it assigned: report time, source address and the time each stage began.
    in.setReport_time(stored.getReport_time());
    in.setReporter_ip(stored.getReporter_ip());
    in.setRescue_time(stored.getRescue_time());
    in.setS3_time(stored.getS3_time());
    in.setComplete_time(stored.getComplete_time());
    if (blank(in.getReporter_phone())) {
      in.setReporter_phone(stored.getReporter_phone());
    }
    if (blank(in.getReporter())) {
      in.setReporter(stored.getReporter());
    }
    stored.update(in);
    checkEmergency(stored);
    return Reply.ok(gson.toJson(stored));
  }

  /** Codes are numeric strings; a stage's time is set when the event first reaches it. */
  private void checkEmergency(EmergencyEntity e) {
    e.setStatus(code(e.getStatus(), "状态", -1, 4));
    e.setType(code(e.getType(), "类型", 0, 4));
    e.setLevel(code(e.getLevel(), "级别", 0, 4));
    if (e.getReporter_phone() == null) {
      e.setReporter_phone("");
    }
    int status = Integer.parseInt(e.getStatus());
    if (status >= 2 && blank(e.getRescue_time())) {
      e.setRescue_time(now());
    }
    if (status >= 3 && blank(e.getS3_time())) {
      e.setS3_time(now());
    }
    if (status >= 4 && blank(e.getComplete_time())) {
      e.setComplete_time(now());
    }
  }

  // ------------------------------------------------------------------ articles

  private Reply queryArticles(JsonElement data, String ip) {
    String uid = str(data, "user_uid");
    List<ArticleEntity> out = new ArrayList<>();
    for (ArticleEntity a : articles) {
      ArticleEntity copy = gson.fromJson(gson.toJson(a), ArticleEntity.class);
      Set<String> readers = reads.getOrDefault(a.getId(), Set.of());
      copy.setReader_count(readers.size());
      copy.setI_read(readers.contains(uid) ? 1 : 0);
      out.add(copy);
    }
    out.sort(Comparator.comparing(ArticleEntity::getReport_time).reversed());
    return Reply.ok(gson.toJson(out));
  }

  /** The article page; opening it marks the article read for a known user. Null when there is no such article. */
  synchronized String articlePage(String id, String uid) {
    ArticleEntity a = articles.stream().filter(x -> x.getId().equals(id)).findFirst().orElse(null);
    if (a == null) {
      return null;
    }
    Set<String> readers = reads.computeIfAbsent(a.getId(), k -> new LinkedHashSet<>());
    if (uid != null && users.containsKey(uid)) {
      readers.add(uid);
    }
    StringBuilder body = new StringBuilder();
    body.append("<h2>").append(esc(a.getTitle())).append("</h2>\n<p class=\"meta\">")
        .append(esc(a.getReport_time())).append("　").append(esc(a.getSource() == null ? a.getReporter() : a.getSource()));
    if ("1".equals(a.getType())) {
      body.append("　级别：").append(esc(a.getLevelDesc()));
    }
    body.append("　阅读 ").append(readers.size()).append("</p>\n");
    for (String para : a.getContent().split("\n")) {
      body.append("<p>").append(esc(para)).append("</p>\n");
    }
    return html(a.getTitle(), "zh-CN", body.toString());
  }

  // ------------------------------------------------------------------ goods and workers

  private <T> List<T> page(List<T> all, JsonElement data) {
    int page = integer(str(data, "page"), "页码");
    int size = integer(str(data, "pageSize"), "每页条数");
    if (page < 1 || size < 1) {
      throw new IllegalArgumentException("页码和每页条数须大于0");
    }
    long from = (long) (page - 1) * size;
    return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + size));
  }

  private Reply submitNewGoods(JsonElement data, String ip) {
    GoodsEntity g = gson.fromJson(data, GoodsEntity.class);
    checkGoods(g);
    g.setId(nextId("g", goods.stream().map(GoodsEntity::getId).toList()));
    if (blank(g.getCoordinate())) {
      g.setCoordinate(coordinate(g.getTown(), g.getFormat_addr() + g.getAddr() + g.getName()));
    }
    goods.add(0, g);
    return Reply.ok(gson.toJson(g));
  }

  private Reply submitGoodsUpdate(JsonElement data, String ip) {
    GoodsEntity in = gson.fromJson(data, GoodsEntity.class);
    GoodsEntity stored = goods.stream().filter(g -> g.getId().equals(in.getId())).findFirst().orElse(null);
    if (stored == null) {
      return Reply.fail("物资不存在：" + in.getId());
    }
    checkGoods(in);
    boolean moved = !in.getTown().equals(stored.getTown()) || !in.getFormat_addr().equals(stored.getFormat_addr());
    stored.update(in);
    if (moved || blank(stored.getCoordinate())) {
      stored.setCoordinate(coordinate(stored.getTown(), stored.getFormat_addr() + stored.getAddr() + stored.getName()));
    }
    return Reply.ok(gson.toJson(stored));
  }

  private void checkGoods(GoodsEntity g) {
    required(g.getName(), "名称");
    required(g.getType(), "类型");
    required(g.getFormat_addr(), "标准地址");
    g.setStatus(code(g.getStatus(), "状态", -1, 9));
    checkTown(g.getTown());
  }

  private Reply submitAddWorker(JsonElement data, String ip) {
    SocialWorkerEntity w = gson.fromJson(data, SocialWorkerEntity.class);
    checkWorker(w);
    w.setId(nextId("w", workers.stream().map(SocialWorkerEntity::getId).toList()));
    if (blank(w.getCoordinate())) {
      w.setCoordinate(coordinate(w.getTown(), w.getFormat_addr() + w.getUsual_addr() + w.getName()));
    }
    workers.add(0, w);
    return Reply.ok(gson.toJson(w));
  }

  private Reply submitUpdateWorker(JsonElement data, String ip) {
    SocialWorkerEntity in = gson.fromJson(data, SocialWorkerEntity.class);
    SocialWorkerEntity stored = workers.stream().filter(w -> w.getId().equals(in.getId())).findFirst().orElse(null);
    if (stored == null) {
      return Reply.fail("人员不存在：" + in.getId());
    }
    checkWorker(in);
    boolean moved = !in.getTown().equals(stored.getTown()) || !in.getFormat_addr().equals(stored.getFormat_addr());
    stored.update(in);
    if (moved || blank(stored.getCoordinate())) {
      stored.setCoordinate(coordinate(stored.getTown(), stored.getFormat_addr() + stored.getUsual_addr() + stored.getName()));
    }
    return Reply.ok(gson.toJson(stored));
  }

  private void checkWorker(SocialWorkerEntity w) {
    required(w.getName(), "姓名");
    required(w.getType(), "类型");
    required(w.getFormat_addr(), "标准地址");
    if (!UserElementEntity.SEX_MAN.equals(w.getSex()) && !UserElementEntity.SEX_WOMAN.equals(w.getSex())) {
      throw new IllegalArgumentException("性别无效：" + w.getSex());
    }
    w.setStatus(code(w.getStatus(), "状态", -1, 9));
    checkTown(w.getTown());
  }

  private void checkTown(String town) {
    if (departments.stream().noneMatch(d -> d.getDepartment().equals(town))) {
      throw new IllegalArgumentException("没有这个乡镇或部门：" + town);
    }
  }

  /**
   * A point "lng,lat" in the town: its centre (the county's for a county department) moved by up to
   * about a kilometre, the same for the same address.
   */
  private String coordinate(String town, String address) {
    double[] c = townCentres.getOrDefault(town, countyCentre);
    int h = address.hashCode();
    double dx = ((h & 0xffff) / 65535.0 - 0.5) * 0.02;
    double dy = (((h >>> 16) & 0xffff) / 65535.0 - 0.5) * 0.02;
    return String.format(Locale.ROOT, "%.4f,%.4f", c[0] + dx, c[1] + dy);
  }

  // ------------------------------------------------------------------ avatars and pages

  /** Stores a user's avatar; returns its new file name (the MD5 of the picture), or null for an unknown user. */
  synchronized String storeAvatar(String uid, byte[] picture) {
    UserElementEntity u = users.get(uid);
    if (u == null) {
      return null;
    }
    String md5 = md5(picture);
    avatars.put(uid, picture);
    u.setUserAvatarFileName(md5);
    return md5;
  }

  synchronized byte[] avatar(String uid) {
    return avatars.get(uid);
  }

  synchronized String avatarFileName(String uid) {
    UserElementEntity u = users.get(uid);
    return u == null ? null : u.getUserAvatarFileName();
  }

  /** A clause page (agreement_cn, agreement, privacy_cn, privacy), or null. */
  synchronized String clausePage(String name) {
    JsonObject c = clauses.getAsJsonObject(name);
    if (c == null) {
      return null;
    }
    StringBuilder body = new StringBuilder("<h2>").append(esc(c.get("title").getAsString())).append("</h2>\n");
    for (JsonElement p : c.getAsJsonArray("paragraphs")) {
      body.append("<p>").append(esc(p.getAsString())).append("</p>\n");
    }
    return html(c.get("title").getAsString(), c.get("lang").getAsString(), body.toString());
  }

  /** The rescue process, each stage with the number of events now in it. */
  synchronized String rescueProcessPage() {
    String title = rescueProcess.get("title").getAsString();
    StringBuilder body = new StringBuilder("<h2>").append(esc(title)).append("</h2>\n<ol>\n");
    for (JsonElement s : rescueProcess.getAsJsonArray("steps")) {
      JsonObject step = s.getAsJsonObject();
      String status = step.get("status").getAsString();
      long count = emergencies.stream().filter(e -> status.equals(e.getStatus())).count();
      body.append("<li><b>").append(esc(step.get("name").getAsString())).append("</b>（当前").append(count)
          .append("起）<br>").append(esc(step.get("text").getAsString())).append("</li>\n");
    }
    return html(title, "zh-CN", body.append("</ol>\n").toString());
  }

  // ------------------------------------------------------------------ for tests

  /** The code last sent to a phone and not yet used, or null. */
  synchronized String verificationCode(String phone) {
    String code = null;
    for (Pin p : pins.values()) {
      if (p.phone.equals(phone)) {
        code = p.code;
      }
    }
    return code;
  }

  synchronized void setLatestVersion(int versionCode, String versionName, boolean mustUpdate) {
    latestVersionCode = versionCode;
    latestVersionName = versionName;
    minVersionCode = mustUpdate ? versionCode : 0;
  }

  // ------------------------------------------------------------------ helpers

  private static String now() {
    return LocalDateTime.now().format(TIME);
  }

  private static boolean blank(String s) {
    return s == null || s.trim().isEmpty();
  }

  private static void required(String value, String what) {
    if (blank(value)) {
      throw new IllegalArgumentException("缺少" + what);
    }
  }

  private static String str(JsonElement data, String name) {
    if (data == null || !data.isJsonObject()) {
      return null;
    }
    JsonElement e = data.getAsJsonObject().get(name);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static int integer(String s, String what) {
    try {
      return Integer.parseInt(s == null ? "" : s.trim());
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException(what + "不是数字：" + s);
    }
  }

  /** A numeric code in [min, max]; a blank one becomes "0". */
  private static String code(String value, String what, int min, int max) {
    if (blank(value)) {
      return "0";
    }
    int v = integer(value, what);
    if (v < min || v > max) {
      throw new IllegalArgumentException(what + "超出范围：" + value);
    }
    return String.valueOf(v);
  }

  /** The prefix followed by one more than the largest number used with it. */
  private static String nextId(String prefix, List<String> ids) {
    int max = 1000;
    for (String id : ids) {
      if (id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+")) {
        max = Math.max(max, Integer.parseInt(id.substring(prefix.length())));
      }
    }
    return prefix + (max + 1);
  }

  private static String md5(byte[] data) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  static String esc(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static String html(String title, String lang, String body) {
    return "<!DOCTYPE html>\n<html lang=\"" + lang + "\"><head><meta charset=\"UTF-8\">"
        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
        + "<style>body{font-family:sans-serif;margin:16px;line-height:1.6}.meta{color:#888;font-size:13px}</style>"
        + "</head>\n<body>\n" + body + "</body></html>\n";
  }
}
