/*
 * Maps names to integer view identifiers so that code can refer to layout elements by name instead
 * of by raw number. Every value has the high half 0x7f09, and the low half rises by one in
 * declaration order, from 0x0000 at ALT to 0x022e at www, which gives 559 distinct values. Most
 * fields are compile-time constants with inline initialisers. Nineteen are blank finals that the
 * nested class's static initializer assigns when the class is first initialised. Because of that
 * split, some names are inlined into callers and the rest are read at run time.
 */
package com.galronor.now.nowrun;

/**
 * View ID constants.
 */
public final class ResourceIds {

    /**
     * Holds the identifiers as static final ints, so callers write ResourceIds.IdConstants.name.
     * The class declares no instance members, so creating an instance serves no purpose. The
     * declaration order matters: the numeric value of each field is its position in the list added
     * to 0x7f090000. Inserting a field in the middle with an inline value would need every later
     * value to move up by one to keep the sequence unique.
     */
    public static final class IdConstants {

        /**
         * First entry, index zero: 0x7f090000 is 2130706432 in decimal. High byte 0x7f keeps the
         * sign bit clear, so every value here is a positive int. Uppercase-initial names come
         * first because the list follows character-code order: 'L' (0x4C) sorts before 'c' (0x63),
         * so ALT precedes Accordion.
         */
        public static final int ALT = 0x7f090000;

        /**
         * Index 1. Callers that compare a received identifier against this name are comparing
         * against the literal 2130706433, which their own compiled code carries.
         */
        public static final int Accordion = 0x7f090001;

        public static final int Background2Foreground = 0x7f090002;

        public static final int CTRL = 0x7f090003;

        public static final int CubeIn = 0x7f090004;

        public static final int Default = 0x7f090005;

        public static final int DepthPage = 0x7f090006;

        public static final int FUNCTION = 0x7f090007;

        public static final int Fade = 0x7f090008;

        public static final int FlipHorizontal = 0x7f090009;

        public static final int FlipPage = 0x7f09000a;

        public static final int Foreground2Background = 0x7f09000b;

        public static final int META = 0x7f09000c;

        public static final int RotateDown = 0x7f09000d;

        public static final int RotateUp = 0x7f09000e;

        public static final int SHIFT = 0x7f09000f;

        public static final int SYM = 0x7f090010;

        public static final int Stack = 0x7f090011;

        public static final int Tablet = 0x7f090012;

        public static final int ZoomIn = 0x7f090013;

        public static final int ZoomOut = 0x7f090014;

        public static final int ZoomOutSlide = 0x7f090015;

        /**
         * Index 0x16 (22). This is the first lowercase-initial name. Every uppercase-initial name
         * sits in indices 0x00 through 0x15.
         */
        public static final int action0 = 0x7f090016;

        public static final int action_bar = 0x7f090017;

        public static final int action_bar_activity_content = 0x7f090018;

        public static final int action_bar_container = 0x7f090019;

        public static final int action_bar_root = 0x7f09001a;

        public static final int action_bar_spinner = 0x7f09001b;

        public static final int action_bar_subtitle = 0x7f09001c;

        public static final int action_bar_title = 0x7f09001d;

        public static final int action_borrar_gpx = 0x7f09001e;

        public static final int action_center_world = 0x7f09001f;

        public static final int action_container = 0x7f090020;

        public static final int action_context_bar = 0x7f090021;

        public static final int action_delete = 0x7f090022;

        public static final int action_delete_sos = 0x7f090023;

        public static final int action_divider = 0x7f090024;

        public static final int action_entreno_directo = 0x7f090025;

        public static final int action_enviar_notificacion = 0x7f090026;

        public static final int action_export = 0x7f090027;

        public static final int action_frecuencia = 0x7f090028;

        public static final int action_historial = 0x7f090029;

        public static final int action_image = 0x7f09002a;

        public static final int action_info = 0x7f09002b;

        public static final int action_listado = 0x7f09002c;

        public static final int action_load_gpx = 0x7f09002d;

        public static final int action_log = 0x7f09002e;

        public static final int action_log_off = 0x7f09002f;

        public static final int action_menu_divider = 0x7f090030;

        public static final int action_menu_presenter = 0x7f090031;

        public static final int action_mode_bar = 0x7f090032;

        public static final int action_mode_bar_stub = 0x7f090033;

        public static final int action_mode_close_button = 0x7f090034;

        public static final int action_name = 0x7f090035;

        public static final int action_order = 0x7f090036;

        public static final int action_privacidad = 0x7f090037;

        public static final int action_refresh = 0x7f090038;

        public static final int action_search = 0x7f090039;

        public static final int action_seguidores = 0x7f09003a;

        public static final int action_seguimiento = 0x7f09003b;

        public static final int action_settings = 0x7f09003c;

        public static final int action_text = 0x7f09003d;

        public static final int action_visible = 0x7f09003e;

        public static final int action_world = 0x7f09003f;

        public static final int actions = 0x7f090040;

        public static final int activity_chooser_view_content = 0x7f090041;

        public static final int activity_log = 0x7f090042;

        public static final int activity_seguidores = 0x7f090043;

        public static final int add = 0x7f090044;

        public static final int adjust_height = 0x7f090045;

        public static final int adjust_width = 0x7f090046;

        public static final int ajustes = 0x7f090047;

        public static final int alertTitle = 0x7f090048;

        /**
         * Index 0x49. The next slot, 0x4a, belongs to all_rows, whose value comes from the static
         * block rather than an inline initialiser.
         */
        public static final int all = 0x7f090049;

        /**
         * Blank final set to 0x7f09004a in the static initializer, filling the slot between all
         * (0x49) and always (0x4b). It is not a constant variable, so other classes read it at run
         * time. Reading it triggers initialisation of IdConstants. It cannot serve as a case label
         * in a switch or as an annotation element value.
         */
        public static final int all_rows;

        /**
         * Index 0x4b, directly after all_rows' slot. The name ordering puts all_rows between all
         * and always because '_' (0x5F) sorts before 'w' (0x77).
         */
        public static final int always = 0x7f09004b;

        public static final int amu_text = 0x7f09004c;

        public static final int anchored = 0x7f09004d;

        public static final int appbar = 0x7f09004e;

        public static final int async = 0x7f09004f;

        public static final int auto = 0x7f090050;

        public static final int aviso_legal = 0x7f090051;

        public static final int basic = 0x7f090052;

        public static final int beginning = 0x7f090053;

        public static final int blocking = 0x7f090054;

        public static final int bottom = 0x7f090055;

        public static final int buttonAbortarSos = 0x7f090056;

        public static final int buttonPanel = 0x7f090057;

        public static final int buttonSosAccidente = 0x7f090058;

        public static final int buttonSosAveria = 0x7f090059;

        public static final int cancel_action = 0x7f09005a;

        public static final int card1 = 0x7f09005b;

        public static final int cardEstadisticas = 0x7f09005c;

        public static final int cardGraficoAltitud = 0x7f09005d;

        public static final int cardGraficoVelocidad = 0x7f09005e;

        public static final int cardGraficokm = 0x7f09005f;

        public static final int center = 0x7f090060;

        public static final int center_horizontal = 0x7f090061;

        public static final int center_vertical = 0x7f090062;

        public static final int chains = 0x7f090063;

        public static final int chartAltitude = 0x7f090064;

        public static final int chartKm = 0x7f090065;

        public static final int chartSpeed = 0x7f090066;

        public static final int checkbox = 0x7f090067;

        public static final int checkboxCompat = 0x7f090068;

        public static final int chronometer = 0x7f090069;

        public static final int chronometer_movimiento = 0x7f09006a;

        public static final int circular = 0x7f09006b;

        public static final int clip_horizontal = 0x7f09006c;

        public static final int clip_vertical = 0x7f09006d;

        public static final int collapseActionView = 0x7f09006e;

        public static final int collapsed = 0x7f09006f;

        public static final int contacto = 0x7f090070;

        public static final int container = 0x7f090071;

        public static final int content = 0x7f090072;

        public static final int contentPanel = 0x7f090073;

        public static final int control_hint = 0x7f090074;

        public static final int control_layout = 0x7f090075;

        public static final int coordinator = 0x7f090076;

        public static final int cronoParticular = 0x7f090077;

        public static final int custom = 0x7f090078;

        public static final int customPanel = 0x7f090079;

        /**
         * Index 0x7a. This begins a run of three consecutive entries sharing one prefix, at 0x7a,
         * 0x7b and 0x7c.
         */
        public static final int daimajia_indicator_wrapper = 0x7f09007a;

        public static final int daimajia_slider_image = 0x7f09007b;

        public static final int daimajia_slider_viewpager = 0x7f09007c;

        public static final int dark = 0x7f09007d;

        public static final int decor_content_parent = 0x7f09007e;

        public static final int default_activity_button = 0x7f09007f;

        public static final int default_bottom_left_indicator = 0x7f090080;

        public static final int default_bottom_right_indicator = 0x7f090081;

        public static final int default_center_bottom_indicator = 0x7f090082;

        public static final int default_center_top_indicator = 0x7f090083;

        public static final int default_center_top_left_indicator = 0x7f090084;

        public static final int default_center_top_right_indicator = 0x7f090085;

        public static final int description = 0x7f090086;

        public static final int description_layout = 0x7f090087;

        public static final int design_bottom_sheet = 0x7f090088;

        public static final int design_menu_item_action_area = 0x7f090089;

        public static final int design_menu_item_action_area_stub = 0x7f09008a;

        public static final int design_menu_item_text = 0x7f09008b;

        public static final int design_navigation_view = 0x7f09008c;

        public static final int disableHome = 0x7f09008d;

        public static final int dragView = 0x7f09008e;

        public static final int drawer_layout = 0x7f09008f;

        public static final int editTextAccount = 0x7f090090;

        public static final int editTextApellidos = 0x7f090091;

        public static final int editTextEmail = 0x7f090092;

        public static final int editTextFiltro = 0x7f090093;

        public static final int editTextMensaje = 0x7f090094;

        public static final int editTextNombre = 0x7f090095;

        public static final int editTextPassword = 0x7f090096;

        public static final int editTextPorcentaje = 0x7f090097;

        public static final int editTextTelefono = 0x7f090098;

        public static final int editTextVel = 0x7f090099;

        public static final int edit_query = 0x7f09009a;

        public static final int end = 0x7f09009b;

        public static final int end_padder = 0x7f09009c;

        public static final int enterAlways = 0x7f09009d;

        public static final int enterAlwaysCollapsed = 0x7f09009e;

        public static final int entrenamiento_salir = 0x7f09009f;

        public static final int entrenamiento_seguir = 0x7f0900a0;

        public static final int enviarSos = 0x7f0900a1;

        public static final int estatisticas_altitud = 0x7f0900a2;

        public static final int estatisticas_distancia = 0x7f0900a3;

        public static final int estatisticas_velocidad = 0x7f0900a4;

        public static final int exitUntilCollapsed = 0x7f0900a5;

        public static final int expand_activities_button = 0x7f0900a6;

        public static final int expanded = 0x7f0900a7;

        public static final int expanded_menu = 0x7f0900a8;

        public static final int fill = 0x7f0900a9;

        public static final int fill_horizontal = 0x7f0900aa;

        public static final int fill_vertical = 0x7f0900ab;

        public static final int filtro = 0x7f0900ac;

        public static final int fixed = 0x7f0900ad;

        public static final int forever = 0x7f0900ae;

        public static final int fullscreen = 0x7f0900af;

        /**
         * Index 0xb0. The following slot, 0xb1, is assigned to h_scroll in the static block.
         */
        public static final int ghost_view = 0x7f0900b0;

        /**
         * Blank final receiving 0x7f0900b1 from the static initializer, between ghost_view (0xb0)
         * and hidden (0xb2). Code that switches on a view identifier has to compare against this
         * one with if/else, because a switch label requires a constant expression.
         */
        public static final int h_scroll;

        public static final int hidden = 0x7f0900b2;

        public static final int home = 0x7f0900b3;

        public static final int homeAsUp = 0x7f0900b4;

        public static final int horizontal = 0x7f0900b5;

        public static final int hybrid = 0x7f0900b6;

        public static final int icon = 0x7f0900b7;

        public static final int icon_group = 0x7f0900b8;

        public static final int icon_only = 0x7f0900b9;

        public static final int ifRoom = 0x7f0900ba;

        public static final int image = 0x7f0900bb;

        public static final int imageFake = 0x7f0900bc;

        public static final int imageView = 0x7f0900bd;

        public static final int imageViewAutoFocus = 0x7f0900be;

        public static final int imageViewBuscar = 0x7f0900bf;

        public static final int imageViewCentrarParticipante = 0x7f0900c0;

        public static final int imageViewCentrarRecorrido = 0x7f0900c1;

        public static final int imageViewCompartir = 0x7f0900c2;

        public static final int imageViewConfiguracion = 0x7f0900c3;

        public static final int imageViewCrono = 0x7f0900c4;

        public static final int imageViewEntrenando = 0x7f0900c5;

        public static final int imageViewEntrenar = 0x7f0900c6;

        public static final int imageViewEstado = 0x7f0900c7;

        public static final int imageViewEvento = 0x7f0900c8;

        public static final int imageViewInfo = 0x7f0900c9;

        public static final int imageViewLoc = 0x7f0900ca;

        public static final int imageViewMoreInfo = 0x7f0900cb;

        public static final int imageViewNotificaciones = 0x7f0900cc;

        /**
         * Index 0xcd. The next slot, 0xce, is imageViewParticipante, assigned in the static block.
         */
        public static final int imageViewOrientation = 0x7f0900cd;

        /**
         * Blank final assigned 0x7f0900ce by the static initializer, between imageViewOrientation
         * (0xcd) and imageViewParticipanteVisible (0xcf). Removing its assignment from the static
         * block would be a compile error, since Java requires a blank static final to be
         * definitely assigned exactly once.
         */
        public static final int imageViewParticipante;

        public static final int imageViewParticipanteVisible = 0x7f0900cf;

        public static final int imageViewPhoto = 0x7f0900d0;

        public static final int imageViewSeguidor = 0x7f0900d1;

        public static final int imageViewShare = 0x7f0900d2;

        public static final int imageViewSlidingMenu = 0x7f0900d3;

        public static final int imageViewSos = 0x7f0900d4;

        public static final int imageViewTrack = 0x7f0900d5;

        public static final int imageViewTrackAltitud = 0x7f0900d6;

        public static final int imageViewTrackCobertura = 0x7f0900d7;

        public static final int imageViewTrackNothing = 0x7f0900d8;

        public static final int imageViewTrackSpeed = 0x7f0900d9;

        public static final int imageViewTypeMap = 0x7f0900da;

        public static final int imageViewUsuario = 0x7f0900db;

        public static final int imageViewWeatherIcon = 0x7f0900dc;

        public static final int info = 0x7f0900dd;

        public static final int invisible = 0x7f0900de;

        public static final int italic = 0x7f0900df;

        public static final int item_layout = 0x7f0900e0;

        public static final int item_touch_helper_previous_elevation = 0x7f0900e1;

        public static final int largeLabel = 0x7f0900e2;

        public static final int left = 0x7f0900e3;

        public static final int light = 0x7f0900e4;

        public static final int line1 = 0x7f0900e5;

        public static final int line3 = 0x7f0900e6;

        /**
         * Index 0xe7. In decimal this is 2131296256 + 231 = 2131296487, showing how the hex low
         * half maps onto the int value.
         */
        public static final int linear = 0x7f0900e7;

        public static final int linearLayout = 0x7f0900e8;

        public static final int linearLayoutAdvantaje = 0x7f0900e9;

        public static final int linearLayoutBotones = 0x7f0900ea;

        public static final int linearLayoutDenominacion = 0x7f0900eb;

        public static final int linearLayoutEstadisticas = 0x7f0900ec;

        public static final int linearLayoutEstadisticasAltitud = 0x7f0900ed;

        public static final int linearLayoutEstadisticasAltitudMax = 0x7f0900ee;

        public static final int linearLayoutEstadisticasAltitudMin = 0x7f0900ef;

        public static final int linearLayoutEstadisticasBatInicial = 0x7f0900f0;

        public static final int linearLayoutEstadisticasBateria = 0x7f0900f1;

        public static final int linearLayoutEstadisticasDesnivelNeg = 0x7f0900f2;

        public static final int linearLayoutEstadisticasDesnivelPos = 0x7f0900f3;

        public static final int linearLayoutEstadisticasDistancia = 0x7f0900f4;

        public static final int linearLayoutEstadisticasDuracion = 0x7f0900f5;

        public static final int linearLayoutEstadisticasFrecuenciaEnvio = 0x7f0900f6;

        public static final int linearLayoutEstadisticasInicio = 0x7f0900f7;

        public static final int linearLayoutEstadisticasLatitud = 0x7f0900f8;

        public static final int linearLayoutEstadisticasLongitud = 0x7f0900f9;

        public static final int linearLayoutEstadisticasPrecision = 0x7f0900fa;

        public static final int linearLayoutEstadisticasProximaActualizacion = 0x7f0900fb;

        public static final int linearLayoutEstadisticasUltimaLoc = 0x7f0900fc;

        public static final int linearLayoutEstadisticasVelMax = 0x7f0900fd;

        public static final int linearLayoutEstadisticasVelMedia = 0x7f0900fe;

        public static final int linearLayoutEstadisticasVelMediaMov = 0x7f0900ff;

        /**
         * Index 0x100 (256), the first entry whose low half needs more than one byte. The high
         * half 0x7f09 is unchanged, so the sequence runs without a break across the byte boundary.
         */
        public static final int linearLayoutEstadisticasVelocidad = 0x7f090100;

        public static final int linearLayoutExtra = 0x7f090101;

        public static final int linearLayoutInscripcion = 0x7f090102;

        public static final int linearLayoutOpcionesTrack = 0x7f090103;

        public static final int linearLayoutOrganizacion = 0x7f090104;

        public static final int linearLayoutSos = 0x7f090105;

        public static final int linearLayoutSpinner = 0x7f090106;

        public static final int linearLayoutTiempoCarrera = 0x7f090107;

        public static final int linearLayoutTitles = 0x7f090108;

        public static final int linearLayoutTrackColor = 0x7f090109;

        public static final int linearLayoutTrackColorParent = 0x7f09010a;

        public static final int linearMarcador = 0x7f09010b;

        public static final int linearToogle = 0x7f09010c;

        /**
         * Index 0x10d. The next slot, 0x10e, belongs to listCronos, which has no inline value.
         */
        public static final int list = 0x7f09010d;

        /**
         * Blank final given 0x7f09010e in the static initializer, between list (0x10d) and
         * listMode (0x10f). Callers that compiled against it pick up a changed value without being
         * recompiled, because the value is fetched at run time rather than embedded.
         */
        public static final int listCronos;

        public static final int listMode = 0x7f09010f;

        public static final int listView = 0x7f090110;

        public static final int listViewEventos = 0x7f090111;

        public static final int listViewLog = 0x7f090112;

        public static final int listViewMensajesSos = 0x7f090113;

        public static final int listViewNotificaciones = 0x7f090114;

        public static final int listViewParticipantes = 0x7f090115;

        public static final int listViewSeguidores = 0x7f090116;

        public static final int list_item = 0x7f090117;

        public static final int loading_bar = 0x7f090118;

        public static final int main_content = 0x7f090119;

        public static final int map = 0x7f09011a;

        public static final int mapContainer = 0x7f09011b;

        public static final int margin = 0x7f09011c;

        public static final int masked = 0x7f09011d;

        public static final int md_buttonDefaultNegative = 0x7f09011e;

        public static final int md_buttonDefaultNeutral = 0x7f09011f;

        public static final int md_buttonDefaultPositive = 0x7f090120;

        public static final int md_content = 0x7f090121;

        public static final int md_contentListViewFrame = 0x7f090122;

        public static final int md_contentRecyclerView = 0x7f090123;

        public static final int md_contentScrollView = 0x7f090124;

        public static final int md_control = 0x7f090125;

        public static final int md_customViewFrame = 0x7f090126;

        public static final int md_icon = 0x7f090127;

        public static final int md_label = 0x7f090128;

        public static final int md_minMax = 0x7f090129;

        public static final int md_promptCheckbox = 0x7f09012a;

        public static final int md_root = 0x7f09012b;

        public static final int md_title = 0x7f09012c;

        public static final int md_titleFrame = 0x7f09012d;

        public static final int media_actions = 0x7f09012e;

        public static final int message = 0x7f09012f;

        public static final int middle = 0x7f090130;

        public static final int mini = 0x7f090131;

        public static final int multiply = 0x7f090132;

        public static final int nav_header = 0x7f090133;

        public static final int nav_view = 0x7f090134;

        public static final int navigation_header_container = 0x7f090135;

        public static final int never = 0x7f090136;

        public static final int none = 0x7f090137;

        public static final int normal = 0x7f090138;

        public static final int notification_background = 0x7f090139;

        public static final int notification_main_column = 0x7f09013a;

        public static final int notification_main_column_container = 0x7f09013b;

        public static final int oval = 0x7f09013c;

        public static final int packed = 0x7f09013d;

        public static final int parallax = 0x7f09013e;

        public static final int parent = 0x7f09013f;

        public static final int parentPanel = 0x7f090140;

        public static final int parent_matrix = 0x7f090141;

        public static final int photo = 0x7f090142;

        public static final int pin = 0x7f090143;

        public static final int progressBar = 0x7f090144;

        public static final int progressBar2 = 0x7f090145;

        public static final int progressBarMap = 0x7f090146;

        public static final int progressBarNotificacion = 0x7f090147;

        public static final int progress_circular = 0x7f090148;

        public static final int progress_horizontal = 0x7f090149;

        public static final int radio = 0x7f09014a;

        public static final int radioButtonHibrido = 0x7f09014b;

        public static final int radioButtonNormal = 0x7f09014c;

        public static final int radioButtonParticipantes = 0x7f09014d;

        public static final int radioButtonSatelite = 0x7f09014e;

        public static final int radioButtonTerreno = 0x7f09014f;

        public static final int radioButtonTodos = 0x7f090150;

        public static final int radioGroupAmbito = 0x7f090151;

        public static final int radioGroupTipoMapa = 0x7f090152;

        public static final int ray_menu = 0x7f090153;

        public static final int rect = 0x7f090154;

        public static final int relative = 0x7f090155;

        public static final int relativeLayoutBarraEstado = 0x7f090156;

        public static final int relativeLayoutSeguidor = 0x7f090157;

        public static final int relativeLayoutValores = 0x7f090158;

        public static final int relativeLayoutValoresDesnivel = 0x7f090159;

        public static final int right = 0x7f09015a;

        public static final int right_icon = 0x7f09015b;

        public static final int right_side = 0x7f09015c;

        /**
         * Index 0x15d. The next slot, 0x15e, is row_header from the static block.
         */
        public static final int row = 0x7f09015d;

        /**
         * Blank final set to 0x7f09015e in the static initializer, between row (0x15d) and
         * satellite (0x15f). Its initialisation happens once, when IdConstants is first
         * initialised. After that it holds the same value for the life of the class.
         */
        public static final int row_header;

        public static final int satellite = 0x7f09015f;

        public static final int save_image_matrix = 0x7f090160;

        public static final int save_non_transition_alpha = 0x7f090161;

        public static final int save_scale_type = 0x7f090162;

        public static final int screen = 0x7f090163;

        public static final int scroll = 0x7f090164;

        public static final int scrollIndicatorDown = 0x7f090165;

        public static final int scrollIndicatorUp = 0x7f090166;

        /**
         * Index 0x167. Slot 0x168 is taken by scroll_participantes, assigned in the static block.
         */
        public static final int scrollView = 0x7f090167;

        /**
         * Blank final receiving 0x7f090168 from the static initializer, between scrollView (0x167)
         * and scrollable (0x169). It sorts after scrollView because '_' (0x5F) comes after 'V'
         * (0x56) and before 'a' (0x61), matching the position its value occupies.
         */
        public static final int scroll_participantes;

        public static final int scrollable = 0x7f090169;

        public static final int search_badge = 0x7f09016a;

        public static final int search_bar = 0x7f09016b;

        public static final int search_button = 0x7f09016c;

        public static final int search_close_btn = 0x7f09016d;

        public static final int search_edit_frame = 0x7f09016e;

        public static final int search_go_btn = 0x7f09016f;

        public static final int search_mag_icon = 0x7f090170;

        public static final int search_plate = 0x7f090171;

        public static final int search_src_text = 0x7f090172;

        public static final int search_voice_btn = 0x7f090173;

        public static final int seleccionar_filtro = 0x7f090174;

        public static final int select_dialog_listview = 0x7f090175;

        public static final int selected_view = 0x7f090176;

        public static final int shortcut = 0x7f090177;

        public static final int showCustom = 0x7f090178;

        public static final int showHome = 0x7f090179;

        public static final int showTitle = 0x7f09017a;

        public static final int slider = 0x7f09017b;

        public static final int slidingmenumain = 0x7f09017c;

        public static final int smallLabel = 0x7f09017d;

        public static final int snackbar_action = 0x7f09017e;

        public static final int snackbar_text = 0x7f09017f;

        public static final int snap = 0x7f090180;

        public static final int spacer = 0x7f090181;

        public static final int spinnerDuracionDistancia = 0x7f090182;

        public static final int spinnerLapso = 0x7f090183;

        public static final int spinnerVelocidadRitmo = 0x7f090184;

        public static final int split_action_bar = 0x7f090185;

        public static final int spread = 0x7f090186;

        public static final int spread_inside = 0x7f090187;

        public static final int src_atop = 0x7f090188;

        public static final int src_in = 0x7f090189;

        public static final int src_over = 0x7f09018a;

        public static final int sss = 0x7f09018b;

        public static final int standard = 0x7f09018c;

        public static final int start = 0x7f09018d;

        public static final int status_bar_latest_event_content = 0x7f09018e;

        public static final int submenuarrow = 0x7f09018f;

        public static final int submit_area = 0x7f090190;

        public static final int switchEstima = 0x7f090191;

        public static final int tabMode = 0x7f090192;

        public static final int tabs = 0x7f090193;

        public static final int tag_transition_group = 0x7f090194;

        public static final int terrain = 0x7f090195;

        public static final int text = 0x7f090196;

        public static final int text2 = 0x7f090197;

        public static final int textSpacerNoButtons = 0x7f090198;

        public static final int textSpacerNoTitle = 0x7f090199;

        public static final int textView = 0x7f09019a;

        public static final int textView2 = 0x7f09019b;

        public static final int textView3 = 0x7f09019c;

        public static final int textView4 = 0x7f09019d;

        public static final int textViewAbandonar = 0x7f09019e;

        public static final int textViewAltitud = 0x7f09019f;

        public static final int textViewAltitudMax = 0x7f0901a0;

        public static final int textViewAltitudMin = 0x7f0901a1;

        /**
         * Index 0x1a2. The next two slots, 0x1a3 and 0x1a4, are both blank finals filled by the
         * static block.
         */
        public static final int textViewBatInicial = 0x7f0901a2;

        /**
         * Blank final assigned 0x7f0901a3 in the static initializer. It sits in the first of two
         * consecutive deferred slots, between textViewBatInicial (0x1a2) and
         * textViewBateriaInicial (0x1a4).
         */
        public static final int textViewBateria;

        /**
         * Blank final assigned 0x7f0901a4 in the static initializer, directly after
         * textViewBateria. It shares that field's property of being read at run time rather than
         * inlined.
         */
        public static final int textViewBateriaInicial;

        /**
         * Index 0x1a5. It is an inline constant sandwiched between deferred slots 0x1a4 and 0x1a6.
         */
        public static final int textViewCambiarFiltro = 0x7f0901a5;

        /**
         * Blank final set to 0x7f0901a6 by the static initializer, between textViewCambiarFiltro
         * (0x1a5) and textViewChrono (0x1a7). The name is used exactly as declared; anything
         * referring to it must spell it the same way.
         */
        public static final int textViewCapacidaBateria;

        public static final int textViewChrono = 0x7f0901a7;

        public static final int textViewComenzar = 0x7f0901a8;

        public static final int textViewConectarGps = 0x7f0901a9;

        public static final int textViewContinuar = 0x7f0901aa;

        public static final int textViewDenominacion = 0x7f0901ab;

        public static final int textViewDesactivarEnergySaver = 0x7f0901ac;

        public static final int textViewDesnivelNeg = 0x7f0901ad;

        public static final int textViewDesnivelPos = 0x7f0901ae;

        public static final int textViewDia = 0x7f0901af;

        public static final int textViewDistancia = 0x7f0901b0;

        public static final int textViewDni = 0x7f0901b1;

        public static final int textViewDorsal = 0x7f0901b2;

        public static final int textViewDorsalD = 0x7f0901b3;

        public static final int textViewDuracion = 0x7f0901b4;

        public static final int textViewEmailUsuario = 0x7f0901b5;

        public static final int textViewEspectadores = 0x7f0901b6;

        public static final int textViewEstimas = 0x7f0901b7;

        public static final int textViewEvento = 0x7f0901b8;

        public static final int textViewFecha = 0x7f0901b9;

        public static final int textViewFechaHora = 0x7f0901ba;

        public static final int textViewFinalizado = 0x7f0901bb;

        public static final int textViewFrecuencia = 0x7f0901bc;

        public static final int textViewFrecuenciaEnvio = 0x7f0901bd;

        public static final int textViewHeader = 0x7f0901be;

        public static final int textViewIdentificadorParticipante = 0x7f0901bf;

        public static final int textViewIdentificar = 0x7f0901c0;

        public static final int textViewInicio = 0x7f0901c1;

        public static final int textViewInscribete = 0x7f0901c2;

        public static final int textViewLapso = 0x7f0901c3;

        public static final int textViewLatitud = 0x7f0901c4;

        public static final int textViewLocalizacion = 0x7f0901c5;

        public static final int textViewLog = 0x7f0901c6;

        public static final int textViewLogin = 0x7f0901c7;

        public static final int textViewLongitud = 0x7f0901c8;

        public static final int textViewMensaje = 0x7f0901c9;

        public static final int textViewModalidad = 0x7f0901ca;

        public static final int textViewModeloBateria = 0x7f0901cb;

        public static final int textViewNombre = 0x7f0901cc;

        public static final int textViewNombreApellidos = 0x7f0901cd;

        public static final int textViewNombreEntreno = 0x7f0901ce;

        public static final int textViewParar = 0x7f0901cf;

        /**
         * Index 0x1d0. The next two slots, 0x1d1 and 0x1d2, are blank finals assigned in the
         * static block.
         */
        public static final int textViewPausar = 0x7f0901d0;

        /**
         * Blank final assigned 0x7f0901d1 in the static initializer, first of a consecutive pair
         * ending with textViewPrecision. It is not usable where Java demands a constant
         * expression.
         */
        public static final int textViewPosicionesEmitidas;

        /**
         * Blank final assigned 0x7f0901d2 in the static initializer, between
         * textViewPosicionesEmitidas (0x1d1) and textViewPush (0x1d3).
         */
        public static final int textViewPrecision;

        public static final int textViewPush = 0x7f0901d3;

        public static final int textViewRegistrar = 0x7f0901d4;

        public static final int textViewSeguidor = 0x7f0901d5;

        public static final int textViewSeguir = 0x7f0901d6;

        public static final int textViewSinEntrenos = 0x7f0901d7;

        public static final int textViewSinNotificaciones = 0x7f0901d8;

        public static final int textViewSinParticipantes = 0x7f0901d9;

        public static final int textViewSinSos = 0x7f0901da;

        /**
         * Blank final given 0x7f0901db by the static initializer, between textViewSinSos (0x1da)
         * and textViewSos (0x1dc). Because it is not inlined, reading it from another class forces
         * IdConstants to be initialised first. Reading an inline constant such as textViewSos does
         * not.
         */
        public static final int textViewSistema;

        public static final int textViewSos = 0x7f0901dc;

        public static final int textViewTelefono = 0x7f0901dd;

        public static final int textViewTest = 0x7f0901de;

        public static final int textViewTiempo = 0x7f0901df;

        public static final int textViewTiempoTotal = 0x7f0901e0;

        public static final int textViewTipoSos = 0x7f0901e1;

        public static final int textViewTitulo = 0x7f0901e2;

        public static final int textViewTituloActualizacion = 0x7f0901e3;

        public static final int textViewTituloMensaje = 0x7f0901e4;

        public static final int textViewTomarEstimas = 0x7f0901e5;

        public static final int textViewUltimaLoc = 0x7f0901e6;

        /**
         * Blank final set to 0x7f0901e7 in the static initializer, between textViewUltimaLoc
         * (0x1e6) and textViewUnidades (0x1e8). It sorts after textViewUltimaLoc because that name
         * is a prefix of it.
         */
        public static final int textViewUltimaLocalizacion;

        public static final int textViewUnidades = 0x7f0901e8;

        public static final int textViewUnidadesDistancia = 0x7f0901e9;

        public static final int textViewUnidadesRitmo = 0x7f0901ea;

        public static final int textViewUnidadesVelocidadMax = 0x7f0901eb;

        public static final int textViewUnidadesVelocidadMedia = 0x7f0901ec;

        public static final int textViewUnidadesVelocidadMediaMov = 0x7f0901ed;

        public static final int textViewUsuario = 0x7f0901ee;

        public static final int textViewValor = 0x7f0901ef;

        public static final int textViewValor1 = 0x7f0901f0;

        public static final int textViewValor11 = 0x7f0901f1;

        public static final int textViewValor2 = 0x7f0901f2;

        public static final int textViewValor22 = 0x7f0901f3;

        public static final int textViewValorActual = 0x7f0901f4;

        public static final int textViewValorAltitudMax = 0x7f0901f5;

        public static final int textViewValorAltitudMin = 0x7f0901f6;

        public static final int textViewValorDesnivelAcumulado = 0x7f0901f7;

        public static final int textViewValorDesnivelNeg = 0x7f0901f8;

        public static final int textViewValorDesnivelPos = 0x7f0901f9;

        public static final int textViewValorDistancia = 0x7f0901fa;

        public static final int textViewValorDuracion = 0x7f0901fb;

        public static final int textViewValorDuracionMov = 0x7f0901fc;

        public static final int textViewValorRitmo = 0x7f0901fd;

        public static final int textViewValorVelocidadMax = 0x7f0901fe;

        public static final int textViewValorVelocidadMedia = 0x7f0901ff;

        public static final int textViewValorVelocidadMediaMov = 0x7f090200;

        public static final int textViewValueMax = 0x7f090201;

        public static final int textViewValueMin = 0x7f090202;

        public static final int textViewValueType = 0x7f090203;

        public static final int textViewVelMax = 0x7f090204;

        public static final int textViewVelMedia = 0x7f090205;

        public static final int textViewVelMediaMov = 0x7f090206;

        public static final int textViewVelocidad = 0x7f090207;

        /**
         * Blank final assigned 0x7f090208 in the static initializer, between textViewVelocidad
         * (0x207) and textViewWeatherTemp (0x209).
         */
        public static final int textViewVersion;

        public static final int textViewWeatherTemp = 0x7f090209;

        public static final int text_input_password_toggle = 0x7f09020a;

        public static final int text_view = 0x7f09020b;

        /**
         * Blank final receiving 0x7f09020c from the static initializer, between text_view (0x20b)
         * and textinput_counter (0x20d). It follows text_view because that name is a prefix of it.
         */
        public static final int text_view_no_crono;

        public static final int textinput_counter = 0x7f09020d;

        public static final int textinput_error = 0x7f09020e;

        public static final int time = 0x7f09020f;

        public static final int title = 0x7f090210;

        public static final int titleDividerNoCustom = 0x7f090211;

        /**
         * Blank final assigned 0x7f090212 in the static initializer, between titleDividerNoCustom
         * (0x211) and title_template (0x213). Names whose next character is '_' (0x5F) sort after
         * those continuing with an uppercase letter, which is why this and title_template follow
         * titleDividerNoCustom.
         */
        public static final int title_crono_individual;

        public static final int title_template = 0x7f090213;

        public static final int toogleButtonNotificacion = 0x7f090214;

        public static final int toolbar = 0x7f090215;

        public static final int toolbarr = 0x7f090216;

        public static final int top = 0x7f090217;

        public static final int topPanel = 0x7f090218;

        /**
         * Blank final set to 0x7f090219 in the static initializer, between topPanel (0x218) and
         * touch_outside (0x21a).
         */
        public static final int total;

        public static final int touch_outside = 0x7f09021a;

        public static final int transition_current_scene = 0x7f09021b;

        public static final int transition_layout_save = 0x7f09021c;

        public static final int transition_position = 0x7f09021d;

        public static final int transition_scene_layoutid_cache = 0x7f09021e;

        public static final int transition_transform = 0x7f09021f;

        public static final int uniform = 0x7f090220;

        public static final int up = 0x7f090221;

        public static final int useLogo = 0x7f090222;

        /**
         * Blank final assigned 0x7f090223 in the static initializer. It is the first of the last
         * two deferred slots, right after useLogo (0x222).
         */
        public static final int v_scroll;

        /**
         * Blank final assigned 0x7f090224 in the static initializer, immediately before viewValor
         * (0x225). It sorts after v_scroll because that name is its prefix.
         */
        public static final int v_scroll_participantes;

        public static final int viewValor = 0x7f090225;

        public static final int view_offset_helper = 0x7f090226;

        public static final int visible = 0x7f090227;

        public static final int webview = 0x7f090228;

        public static final int wide = 0x7f090229;

        public static final int window = 0x7f09022a;

        public static final int withText = 0x7f09022b;

        public static final int wrap = 0x7f09022c;

        public static final int wrap_content = 0x7f09022d;

        /**
         * Last entry, index 0x22e (558). Its decimal value is 2131296256 + 558 = 2131296814, well
         * under Integer.MAX_VALUE (2147483647). A new entry continuing the sequence would take
         * 0x7f09022f.
         */
        public static final int www = 0x7f09022e;

        static {
            // Runs once, during initialisation of IdConstants, and gives each of the nineteen
            // blank finals its only value. The assignments are independent, so their order does
            // not change any result. They are written in the same order as the declarations, which
            // keeps the gaps in the inline sequence easy to match. Every blank final must be
            // assigned here exactly once; a missing or repeated assignment fails compilation.
            all_rows = 0x7f09004a;
            h_scroll = 0x7f0900b1;
            imageViewParticipante = 0x7f0900ce;
            // Fills index 0x10e. Together with the other static assignments, it completes the
            // unbroken run 0x000 to 0x22e, so no two fields in the class share a value.
            listCronos = 0x7f09010e;
            row_header = 0x7f09015e;
            scroll_participantes = 0x7f090168;
            // This and the next line fill the adjacent slots 0x1a3 and 0x1a4. Swapping the two
            // values would silently exchange which identifier each name refers to.
            textViewBateria = 0x7f0901a3;
            textViewBateriaInicial = 0x7f0901a4;
            textViewCapacidaBateria = 0x7f0901a6;
            // Fills 0x1d1, and the next line fills 0x1d2, the second pair of adjacent deferred
            // slots.
            textViewPosicionesEmitidas = 0x7f0901d1;
            textViewPrecision = 0x7f0901d2;
            textViewSistema = 0x7f0901db;
            textViewUltimaLocalizacion = 0x7f0901e7;
            textViewVersion = 0x7f090208;
            text_view_no_crono = 0x7f09020c;
            title_crono_individual = 0x7f090212;
            total = 0x7f090219;
            // This and the following line fill 0x223 and 0x224, the last gaps in the sequence
            // before viewValor at 0x225.
            v_scroll = 0x7f090223;
            v_scroll_participantes = 0x7f090224;
        }
    }
}
